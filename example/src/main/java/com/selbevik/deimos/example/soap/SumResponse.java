/*
 * JAXB root element read back from the sum service. total is converted by BigDecimalAdapter, while
 * user binds as plain text. The implicit no-argument constructor lets JAXB create it.
 */
package com.selbevik.deimos.example.soap;

import com.selbevik.deimos.core.starter.ws.adapters.BigDecimalAdapter;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import lombok.Data;

@Data
@XmlRootElement(name = "SumResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class SumResponse {

  @XmlJavaTypeAdapter(BigDecimalAdapter.class)
  private BigDecimal total;

  private String user;

}
