/*
 * Wraps Spring Web Services gateway support in a SOAP client that is configured once through its
 * nested builder and offers calls returning a Reactor Mono plus one blocking call. The constructor
 * copies the builder's JAXB context path into one Jaxb2Marshaller used in both directions, and
 * also copies its default URI, interceptors and timeout. The Mono calls run the template exchange
 * through nonBlock, which applies the stored timeout; the overloads differ in the callback that
 * sets the SOAP action and writes a user and password header.
 */
package com.selbevik.deimos.core.starter.ws.client;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import org.springframework.oxm.XmlMappingException;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.client.WebServiceClientException;
import org.springframework.ws.client.core.WebServiceMessageCallback;
import org.springframework.ws.client.core.support.WebServiceGatewaySupport;
import org.springframework.ws.client.support.interceptor.ClientInterceptor;
import org.springframework.ws.soap.SoapHeader;
import org.springframework.ws.soap.SoapMessage;
import org.springframework.ws.soap.security.wss4j2.Wss4jSecurityInterceptor;
import org.springframework.xml.transform.StringSource;

import reactor.core.publisher.Mono;

public class DeimosWebServiceClient extends WebServiceGatewaySupport implements ReactiveWebServiceOperations {
	protected static final boolean SoapHeader = false;
	/**
	 * Limit in milliseconds for each Mono built by nonBlock; it is set only in the constructor.
	 */
	private long timeout;

	protected DeimosWebServiceClient(final DeimosWebServiceClientBuilder builder) {
		final var jaxb2Marshaller = new Jaxb2Marshaller();
		// Both values are required: build() throws NullPointerException here if jaxb2Marshaller or
		// defaultUri was never called.
		jaxb2Marshaller.setContextPath(Objects.requireNonNull(builder.baseDomainPackage));
		setMarshaller(jaxb2Marshaller);
		setUnmarshaller(jaxb2Marshaller);
		setDefaultUri(Objects.requireNonNull(builder.defaultUri));

		// The array keeps the order in which interceptors were added, and the template runs them
		// in that order.
		if(builder.clientInterceptors.size() > 0) {
			final ClientInterceptor[] clientInterceptors = new ClientInterceptor[builder.clientInterceptors.size()];
			builder.clientInterceptors.toArray(clientInterceptors);

			setInterceptors(clientInterceptors);
		}

		// Falls back to 30 seconds when no positive timeout was configured
		timeout = builder.timeout > 0 ? builder.timeout : 30000;
	}

	public static DeimosWebServiceClientBuilder builder() {
		return new DeimosWebServiceClientBuilder();
	}

	/**
	 * Nothing runs until the Mono is subscribed, and then the callable runs on the subscribing
	 * thread. A null result completes the Mono empty, and a value that does not arrive within
	 * timeout milliseconds fails it with TimeoutException.
	 */
	public <U> Mono<U> nonBlock(final Callable<U> callable) {
		return Mono.fromCallable(callable).timeout(Duration.ofMillis(timeout));
	}

	// Escapes XML special characters so the credentials cannot alter the header markup
	private static String escapeXml(final String value) {
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped again; a<b&c becomes a&lt;b&amp;c. Null stays null, which concatenation turns
		// into the text null.
		if(Objects.isNull(value))
			return null;

		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public <T, U> Mono<U> marshalSendAndReceive(final T request) throws XmlMappingException, WebServiceClientException {
		return nonBlock(() -> {
			// The request goes to the default URI with no callback; the cast to U is unchecked, so
			// a mismatched reply type fails only where the caller uses it.
			return (U) getWebServiceTemplate().marshalSendAndReceive(request);
		});
	}

	public <T, U> Mono<U> marshalSendAndReceive(final T request, final String uri) throws XmlMappingException, WebServiceClientException {
		return nonBlock(() -> {
			// Here uri only sets the SOAP action, while the request still goes to the default URI;
			// a message that is not a SoapMessage throws ClassCastException.
			return (U) getWebServiceTemplate().marshalSendAndReceive(request, new WebServiceMessageCallback() {

				@Override
				public void doWithMessage(WebServiceMessage webServiceMessage) throws IOException, TransformerException {
					((SoapMessage)webServiceMessage).setSoapAction(uri);	
				}

			} );
		});
	}

	public <T, U> Mono<U> marshalSendAndReceive(final T request, final String uri, String user, String password) throws XmlMappingException, WebServiceClientException {
		return nonBlock(() -> {
			return (U) getWebServiceTemplate().marshalSendAndReceive(request, new WebServiceMessageCallback() {

				@Override
				public void doWithMessage(WebServiceMessage webServiceMessage) throws IOException, TransformerException {

					((SoapMessage)webServiceMessage).setSoapAction(uri);
					SoapMessage soapMessage = ((SoapMessage)webServiceMessage);
					SoapHeader header = soapMessage.getSoapHeader();

					// The header is built as text and copied into the SOAP header by an identity
					// Transformer; escaping keeps characters such as < or & inside the user and
					// password elements.
					StringSource headerSource = new StringSource("<tem:AuthHeader xmlns:tem=\"http://tempuri.org/\">\r\n"
							+ "         <tem:Usuario>"+escapeXml(user)+"</tem:Usuario>\r\n"
							+ "         <tem:Password>"+escapeXml(password)+"</tem:Password>\r\n"
							+ "      </tem:AuthHeader>\r\n");
					Transformer transformer = TransformerFactory.newInstance().newTransformer();
					transformer.transform(headerSource, header.getResult());
				}

			} );
		});
	}


	/**
	 * Sends the same header and SOAP action as the four-argument Mono overload, but runs at once
	 * on the calling thread and is not bound by the timeout field.
	 */
	public <T, U> U marshalSendAndReceiveBlock(final T request, final String uri, String user, String password) throws XmlMappingException, WebServiceClientException {
		return (U) getWebServiceTemplate().marshalSendAndReceive(request, new WebServiceMessageCallback() {

			@Override
			public void doWithMessage(WebServiceMessage webServiceMessage) throws IOException, TransformerException {

				((SoapMessage)webServiceMessage).setSoapAction(uri);
				SoapMessage soapMessage = ((SoapMessage)webServiceMessage);
				SoapHeader header = soapMessage.getSoapHeader();

				StringSource headerSource = new StringSource("<tem:AuthHeader xmlns:tem=\"http://tempuri.org/\">\r\n"
						+ "         <tem:Usuario>"+escapeXml(user)+"</tem:Usuario>\r\n"
						+ "         <tem:Password>"+escapeXml(password)+"</tem:Password>\r\n"
						+ "      </tem:AuthHeader>\r\n");
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.transform(headerSource, header.getResult());
			}

		} );

	}


	/**
	 * Mutable builder whose package-private fields the client constructor reads directly; every
	 * setter except timeout rejects null, and credentials appends a security interceptor.
	 */
	public static class DeimosWebServiceClientBuilder {
		String baseDomainPackage;
		List<ClientInterceptor> clientInterceptors = new ArrayList<>();
		String defaultUri;
		long timeout = 0;

		public DeimosWebServiceClientBuilder addClientInterceptor(final ClientInterceptor clientInterceptor) {
			clientInterceptors.add(Objects.requireNonNull(clientInterceptor));
			return this;
		}

		private DeimosWebServiceClientBuilder() {}

		public DeimosWebServiceClientBuilder jaxb2Marshaller(final String baseDomainPackage) {
			this.baseDomainPackage = Objects.requireNonNull(baseDomainPackage);
			return this;
		}

		public DeimosWebServiceClientBuilder defaultUri(final String defaultUri) {
			this.defaultUri = Objects.requireNonNull(defaultUri);
			return this;
		}

		public DeimosWebServiceClientBuilder timeout(final long timeout) {
			this.timeout = timeout;
			return this;
		}

		/**
		 * Adds a WS-Security UsernameToken interceptor that sends the password as plain text with
		 * mustUnderstand set and does not validate responses; it runs after any interceptor added
		 * before it.
		 */
		public DeimosWebServiceClientBuilder credentials(final String username, final String password) {
			final var result = new Wss4jSecurityInterceptor();
			result.setSecurementActions("UsernameToken");
			result.setSecurementUsername(Objects.requireNonNull(username));
			result.setSecurementPassword(Objects.requireNonNull(password));
			result.setSecurementMustUnderstand(Boolean.TRUE);
			result.setSecurementPasswordType("PasswordText");
			result.setValidateResponse(Boolean.FALSE);

			return addClientInterceptor(result);
		}

		public DeimosWebServiceClient build() {
			return new DeimosWebServiceClient(this);
		}
	}
}
