/*
 * Holds one provider-side error record from the error catalog, mapped to JSON by Gson through the
 * @SerializedName keys and described for Swagger. Each of the six fields can be set through a
 * plain setter or through a fluent method that returns this, so calls can be chained. equals,
 * hashCode and toString all cover the same six fields.
 */
package com.selbevik.deimos.core.http.errorcatalog.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "Objeto del proveedor de errores.")
public class ProviderError {

  /**
   * Every field starts as null, and Gson leaves it null when its JSON key is absent. Getters can
   * therefore return null even for properties that Swagger marks as required.
   */
  @SerializedName("description")
  private String description = null;

  @SerializedName("errorCode")
  private String errorCode = null;

  @SerializedName("errorType")
  private String errorType = null;

  @SerializedName("errorTypeCode")
  private String errorTypeCode = null;

  @SerializedName("providerErrorCode")
  private String providerErrorCode = null;

  @SerializedName("providerServiceCode")
  private String providerServiceCode = null;

  /**
   * Each fluent method assigns the field and returns the same instance, so new
   * ProviderError().errorCode("TL0007").providerErrorCode("MB0004") builds and fills one object in
   * a single chain.
   */
  public ProviderError description(String description) {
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

  public ProviderError errorCode(String errorCode) {
    this.errorCode = errorCode;
    return this;
  }

   /**
   * Vinculacion al codigo de error de sistema
   * @return errorCode
  **/
  @ApiModelProperty(example = "TL0007", required = true, value = "Vinculacion al codigo de error de sistema")
  public String getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public ProviderError errorType(String errorType) {
    this.errorType = errorType;
    return this;
  }

   /**
   * Tipo de Error clasificado
   * @return errorType
  **/
  @ApiModelProperty(example = "FUNCTIONAL", value = "Tipo de Error clasificado")
  public String getErrorType() {
    return errorType;
  }

  public void setErrorType(String errorType) {
    this.errorType = errorType;
  }

  public ProviderError errorTypeCode(String errorTypeCode) {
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

  public ProviderError providerErrorCode(String providerErrorCode) {
    this.providerErrorCode = providerErrorCode;
    return this;
  }

   /**
   * Codigo del error del proveedor
   * @return providerErrorCode
  **/
  @ApiModelProperty(example = "MB0004", required = true, value = "Codigo del error del proveedor")
  public String getProviderErrorCode() {
    return providerErrorCode;
  }

  public void setProviderErrorCode(String providerErrorCode) {
    this.providerErrorCode = providerErrorCode;
  }

  public ProviderError providerServiceCode(String providerServiceCode) {
    this.providerServiceCode = providerServiceCode;
    return this;
  }

   /**
   * Codigo del componente del error
   * @return providerServiceCode
  **/
  @ApiModelProperty(example = "MB.CardInqV2", required = true, value = "Codigo del componente del error")
  public String getProviderServiceCode() {
    return providerServiceCode;
  }

  public void setProviderServiceCode(String providerServiceCode) {
    this.providerServiceCode = providerServiceCode;
  }


  /**
   * Equality requires the exact same runtime class, so a subclass instance never equals a
   * ProviderError. Fields are compared null-safely, so two fresh instances with every field null
   * are equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ProviderError providerError = (ProviderError) o;
    return Objects.equals(this.description, providerError.description) &&
        Objects.equals(this.errorCode, providerError.errorCode) &&
        Objects.equals(this.errorType, providerError.errorType) &&
        Objects.equals(this.errorTypeCode, providerError.errorTypeCode) &&
        Objects.equals(this.providerErrorCode, providerError.providerErrorCode) &&
        Objects.equals(this.providerServiceCode, providerError.providerServiceCode);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal objects share a hash code.
    // Changing a field after the object is placed in a HashSet or used as a map key changes its
    // hash, and the collection can no longer find it.
    return Objects.hash(description, errorCode, errorType, errorTypeCode, providerErrorCode, providerServiceCode);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Builds a multi-line block. With only errorCode set, the first line is "class ProviderError
    // {", followed by one line per field such as "    description: null" and "    errorCode:
    // TL0007", and the block ends with "}".
    sb.append("class ProviderError {\n");
    
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    errorCode: ").append(toIndentedString(errorCode)).append("\n");
    sb.append("    errorType: ").append(toIndentedString(errorType)).append("\n");
    sb.append("    errorTypeCode: ").append(toIndentedString(errorTypeCode)).append("\n");
    sb.append("    providerErrorCode: ").append(toIndentedString(providerErrorCode)).append("\n");
    sb.append("    providerServiceCode: ").append(toIndentedString(providerServiceCode)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null value becomes the text "null", so no toString() call is made on null.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so a multi-line value lines up under its
    // field label. A value with no newline passes through unchanged.
    return o.toString().replace("\n", "\n    ");
  }

}
