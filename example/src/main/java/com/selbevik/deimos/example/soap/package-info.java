/**
 * JAXB classes of the sum service that the example calls through DeimosWebServiceClient.
 */
@XmlSchema(namespace = "http://deimos.selbevik.com/example/sum", elementFormDefault = XmlNsForm.QUALIFIED)
package com.selbevik.deimos.example.soap;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
