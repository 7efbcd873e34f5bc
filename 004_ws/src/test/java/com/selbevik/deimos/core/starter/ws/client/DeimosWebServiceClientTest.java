/*
 * Drives DeimosWebServiceClient through MockWebServiceServer, which installs a mock message sender
 * on the client. Expectations are checked on each outgoing message, and canned payloads are
 * returned. Each test builds a client with a JAXB marshaller over this package and a default URI.
 * It then checks the security header, the SOAP action with the custom auth header, or the nonBlock
 * timeout.
 */
package com.selbevik.deimos.core.starter.ws.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.ws.test.client.RequestMatchers.payload;
import static org.springframework.ws.test.client.RequestMatchers.soapHeader;
import static org.springframework.ws.test.client.ResponseCreators.withPayload;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.concurrent.TimeoutException;

import javax.xml.namespace.QName;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;

import org.junit.jupiter.api.Test;
import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.soap.SoapMessage;
import org.springframework.ws.test.client.MockWebServiceServer;
import org.springframework.ws.test.client.RequestMatcher;
import org.springframework.xml.transform.StringSource;
import org.w3c.dom.Document;

import reactor.core.publisher.Mono;

class DeimosWebServiceClientTest {

	private static final String TEMPURI = "http://tempuri.org/";
	/**
	 * Canned reply in the same namespace; 12.75 and the user text are what both the reactive and
	 * the blocking calls must unmarshal.
	 */
	private static final String RESPONSE = "<s:Amount xmlns:s=\"urn:sample\"><s:value>12.75</s:value><s:user>deimos</s:user></s:Amount>";

	/**
	 * user is null, so the request payload carries only value, written as 10.5000 by
	 * BigDecimalAdapter.
	 */
	private final Amount request = new Amount(new BigDecimal("10.5"), null);

	private static DeimosWebServiceClient.DeimosWebServiceClientBuilder builder() {
		// Nothing listens at this URI; the mock sender receives every call.
		return DeimosWebServiceClient.builder().jaxb2Marshaller("com.selbevik.deimos.core.starter.ws.client")
				.defaultUri("http://localhost:8089/sum");
	}

	@Test
	void sendsTheMarshalledRequestWithAUsernameToken() throws Exception {
		DeimosWebServiceClient client = builder().credentials("deimos", "s3cret").build();
		MockWebServiceServer server = MockWebServiceServer.createServer(client);
		// The payload check compares XML, while the second matcher searches the whole message text
		// for a UsernameToken holding the user and the plain-text password.
		server.expect(payload(new StringSource("<s:Amount xmlns:s=\"urn:sample\"><s:value>10.5000</s:value></s:Amount>")))
				.andExpect((uri, message) -> assertThat(asText(message)).contains("UsernameToken", ">deimos<",
						"#PasswordText\">s3cret<"))
				.andRespond(withPayload(new StringSource(RESPONSE)));

		Amount response = client.<Amount, Amount>marshalSendAndReceive(request).block();

		assertThat(response.getValue()).isEqualByComparingTo("12.75");
		assertThat(response.getUser()).isEqualTo("deimos");
		server.verify();
	}

	@Test
	void writesTheSoapActionAndAnEscapedAuthHeader() {
		DeimosWebServiceClient client = builder().build();
		MockWebServiceServer server = MockWebServiceServer.createServer(client);
		// Runs on each of the two requests. The SOAP action must contain urn:sum, and the
		// AuthHeader text must equal the raw user and password. The apostrophe, <, & and quote
		// must survive writing and parsing unchanged.
		RequestMatcher authHeader = (uri, message) -> {
			assertThat(((SoapMessage) message).getSoapAction()).contains("urn:sum");
			Document header = header(message);
			assertThat(header.getElementsByTagNameNS(TEMPURI, "Usuario").item(0).getTextContent()).isEqualTo("o'neil");
			assertThat(header.getElementsByTagNameNS(TEMPURI, "Password").item(0).getTextContent()).isEqualTo("a<b&c\"d>");
		};
		// One expectation per call, so the reactive and the blocking variant must each produce the
		// same headers.
		for (int call = 0; call < 2; call++) {
			server.expect(soapHeader(new QName(TEMPURI, "AuthHeader"))).andExpect(authHeader)
					.andRespond(withPayload(new StringSource(RESPONSE)));
		}

		Amount reactive = client.<Amount, Amount>marshalSendAndReceive(request, "urn:sum", "o'neil", "a<b&c\"d>").block();
		Amount blocking = client.<Amount, Amount>marshalSendAndReceiveBlock(request, "urn:sum", "o'neil", "a<b&c\"d>");

		assertThat(reactive.getUser()).isEqualTo("deimos");
		assertThat(blocking.getValue()).isEqualByComparingTo("12.75");
		server.verify();
	}

	@Test
	void nonBlockFailsPastTheConfiguredTimeout() {
		// A 100 ms timeout against a supplier that sleeps one second, so the Mono fails with
		// TimeoutException.
		DeimosWebServiceClient client = builder().timeout(100).build();

		Object result = client.<Object>nonBlock(() -> {
			Thread.sleep(1000);
			return "late";
		}).onErrorResume(TimeoutException.class, e -> Mono.just(e)).block();

		assertThat(result).isInstanceOf(TimeoutException.class);
	}

	/**
	 * Writes the full SOAP envelope out as text so header content can be searched with contains.
	 */
	private static String asText(WebServiceMessage message) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			message.writeTo(out);
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Copies the SOAP header into a DOM so elements can be looked up by namespace and local name.
	 */
	private static Document header(WebServiceMessage message) {
		try {
			DOMResult result = new DOMResult();
			TransformerFactory.newInstance().newTransformer().transform(((SoapMessage) message).getSoapHeader().getSource(), result);
			return (Document) result.getNode();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
