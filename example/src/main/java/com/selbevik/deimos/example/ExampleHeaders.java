/*
 * Lombok @Data bean of three header values; when validated, @NotBlank rejects a null, empty or
 * whitespace-only usuario or aplicacion.
 */
package com.selbevik.deimos.example;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * Request headers mapped by @HttpHeadersMapping.
 */
@Data
public class ExampleHeaders {

  @NotBlank(message = "usuario is required")
  private String usuario;

  @NotBlank(message = "aplicacion is required")
  private String aplicacion;

  private String tarjeta;

}
