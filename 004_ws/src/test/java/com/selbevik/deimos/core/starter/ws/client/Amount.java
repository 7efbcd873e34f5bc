/*
 * JAXB-mapped body used as both request and response in the web service client tests. Both
 * elements are in the urn:sample namespace, and value goes through BigDecimalAdapter, which writes
 * four decimals.
 */
package com.selbevik.deimos.core.starter.ws.client;

import com.selbevik.deimos.core.starter.ws.adapters.BigDecimalAdapter;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement(name = "Amount", namespace = "urn:sample")
@XmlAccessorType(XmlAccessType.FIELD)
public class Amount {

	@XmlElement(namespace = "urn:sample")
	@XmlJavaTypeAdapter(BigDecimalAdapter.class)
	private BigDecimal value;

	/**
	 * Left null in the test request, and a null element is left out of the payload.
	 */
	@XmlElement(namespace = "urn:sample")
	private String user;
}
