/*
 * Holds one system-level error record from the error catalog, including the list of provider
 * errors linked to it, mapped to JSON by Gson and described for Swagger. Every field has a setter
 * and a fluent method that returns this, and the provider list can also be grown one item at a
 * time. equals, hashCode and toString each cover all eight fields and rely on the list's own
 * versions of those methods for providerErrors.
 */
package com.selbevik.deimos.core.http.errorcatalog.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "Objeto que define el error del sistema.")
public class SystemError {

  @SerializedName("applicationCode")
  private String applicationCode = null;

  @SerializedName("description")
  private String description = null;

  @SerializedName("errorCode")
  private String errorCode = null;

  @SerializedName("errorTypeCode")
  private String errorTypeCode = null;

  @SerializedName("literalCode")
  private String literalCode = null;

  @SerializedName("operationCode")
  private String operationCode = null;

  /**
   * Stays null until it is set or until the first addProviderErrorsItem call. Null and an empty
   * list are different states, and equals treats them as unequal.
   */
  @SerializedName("providerErrors")
  private List<ProviderError> providerErrors = null;

  @SerializedName("severityCode")
  private String severityCode = null;

  public SystemError applicationCode(String applicationCode) {
    this.applicationCode = applicationCode;
    return this;
  }

   /**
   * Codigo de la aplicacion del error
   * @return applicationCode
  **/
  @ApiModelProperty(value = "Codigo de la aplicacion del error")
  public String getApplicationCode() {
    return applicationCode;
  }

  public void setApplicationCode(String applicationCode) {
    this.applicationCode = applicationCode;
  }

  public SystemError description(String description) {
    this.description = description;
    return this;
  }

   /**
   * Descripcion del error
   * @return description
  **/
  @ApiModelProperty(required = true, value = "Descripcion del error")
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public SystemError errorCode(String errorCode) {
    this.errorCode = errorCode;
    return this;
  }

   /**
   * Codigo del error del sistema
   * @return errorCode
  **/
  @ApiModelProperty(example = "TL0007", required = true, value = "Codigo del error del sistema")
  public String getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public SystemError errorTypeCode(String errorTypeCode) {
    this.errorTypeCode = errorTypeCode;
    return this;
  }

   /**
   * Tipificacion de Error
   * @return errorTypeCode
  **/
  @ApiModelProperty(example = "GENERAL", value = "Tipificacion de Error")
  public String getErrorTypeCode() {
    return errorTypeCode;
  }

  public void setErrorTypeCode(String errorTypeCode) {
    this.errorTypeCode = errorTypeCode;
  }

  public SystemError literalCode(String literalCode) {
    this.literalCode = literalCode;
    return this;
  }

   /**
   * Codigo literal del error
   * @return literalCode
  **/
  @ApiModelProperty(example = "ERROR_GENERIC", value = "Codigo literal del error")
  public String getLiteralCode() {
    return literalCode;
  }

  public void setLiteralCode(String literalCode) {
    this.literalCode = literalCode;
  }

  public SystemError operationCode(String operationCode) {
    this.operationCode = operationCode;
    return this;
  }

   /**
   * Codigo de la operacion
   * @return operationCode
  **/
  @ApiModelProperty(value = "Codigo de la operacion")
  public String getOperationCode() {
    return operationCode;
  }

  public void setOperationCode(String operationCode) {
    this.operationCode = operationCode;
  }

  /**
   * Stores the caller's list itself rather than a copy, so later changes to that list show up in
   * this object. Passing null clears the list.
   */
  public SystemError providerErrors(List<ProviderError> providerErrors) {
    this.providerErrors = providerErrors;
    return this;
  }

  /**
   * Creates an ArrayList on the first add, so one call on a fresh object yields a one-element
   * list. After a list has been set, items go into that same list, so a list that rejects add
   * makes this call fail.
   */
  public SystemError addProviderErrorsItem(ProviderError providerErrorsItem) {
    if (this.providerErrors == null) {
      this.providerErrors = new ArrayList<ProviderError>();
    }
    this.providerErrors.add(providerErrorsItem);
    return this;
  }

   /**
   * Lista de errores del proveedor
   * @return providerErrors
  **/
  @ApiModelProperty(value = "Lista de errores del proveedor")
  public List<ProviderError> getProviderErrors() {
    // Returns the stored list itself, so a caller can change its contents directly. Returns null
    // when nothing was ever set or added.
    return providerErrors;
  }

  public void setProviderErrors(List<ProviderError> providerErrors) {
    this.providerErrors = providerErrors;
  }

  public SystemError severityCode(String severityCode) {
    this.severityCode = severityCode;
    return this;
  }

   /**
   * Severidad
   * @return severityCode
  **/
  @ApiModelProperty(example = "ERROR", value = "Severidad")
  public String getSeverityCode() {
    return severityCode;
  }

  public void setSeverityCode(String severityCode) {
    this.severityCode = severityCode;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    // Uses the same exact-class rule as ProviderError.
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SystemError systemError = (SystemError) o;
    // providerErrors is compared by List equality, which checks elements in order with
    // ProviderError.equals. Two records with the same provider errors in a different order are
    // therefore unequal.
    return Objects.equals(this.applicationCode, systemError.applicationCode) &&
        Objects.equals(this.description, systemError.description) &&
        Objects.equals(this.errorCode, systemError.errorCode) &&
        Objects.equals(this.errorTypeCode, systemError.errorTypeCode) &&
        Objects.equals(this.literalCode, systemError.literalCode) &&
        Objects.equals(this.operationCode, systemError.operationCode) &&
        Objects.equals(this.providerErrors, systemError.providerErrors) &&
        Objects.equals(this.severityCode, systemError.severityCode);
  }

  @Override
  public int hashCode() {
    // Hashes the same eight fields that equals compares, and the list's hash depends on each
    // ProviderError hash in order. Changing a nested provider error after the object is stored in
    // a hash-based collection changes this hash as well.
    return Objects.hash(applicationCode, description, errorCode, errorTypeCode, literalCode, operationCode, providerErrors, severityCode);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Builds a multi-line block with one line per field in declaration order, each prefixed by
    // four spaces and its name, between the header line and a closing "}".
    sb.append("class SystemError {\n");
    
    sb.append("    applicationCode: ").append(toIndentedString(applicationCode)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    errorCode: ").append(toIndentedString(errorCode)).append("\n");
    sb.append("    errorTypeCode: ").append(toIndentedString(errorTypeCode)).append("\n");
    sb.append("    literalCode: ").append(toIndentedString(literalCode)).append("\n");
    sb.append("    operationCode: ").append(toIndentedString(operationCode)).append("\n");
    // The list's own toString embeds the multi-line ProviderError blocks. toIndentedString shifts
    // those lines by four spaces so they nest under the providerErrors label.
    sb.append("    providerErrors: ").append(toIndentedString(providerErrors)).append("\n");
    sb.append("    severityCode: ").append(toIndentedString(severityCode)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field, including an unset providerErrors list, prints as "null" instead of failing.
    if (o == null) {
      return "null";
    }
    // Only the newlines inside the value are changed, so a single-line value such as "ERROR"
    // appears exactly as stored.
    return o.toString().replace("\n", "\n    ");
  }

}
