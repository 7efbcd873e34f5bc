/*
 * JAXB root element sent to the sum service. With field access, amountA and amountB become child
 * elements named after the fields, each converted by BigDecimalAdapter. Lombok adds the
 * no-argument constructor JAXB needs and the two-argument one the controller calls.
 */
package com.selbevik.deimos.example.soap;

import com.selbevik.deimos.core.starter.ws.adapters.BigDecimalAdapter;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement(name = "SumRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class SumRequest {

  @XmlJavaTypeAdapter(BigDecimalAdapter.class)
  private BigDecimal amountA;

  @XmlJavaTypeAdapter(BigDecimalAdapter.class)
  private BigDecimal amountB;

}
