/*
 * Stand-in for the SOAP 1.1 services that DeimosWebServiceClient calls, which can't be had here: a small
 * server on this machine (plain JDK: HttpServer and the DOM). It reads the request element from the
 * envelope's body, adds the decimal amounts it holds and answers <...Response> with the total and the user.
 * It accepts a call only with the credentials it is started with, given either as a WS-Security
 * UsernameToken (PasswordText) or as the tem:AuthHeader with Usuario and Password; else it answers a Fault.
 *
 * Usage: java -cp soap-stub.jar SoapStub user password [port, 8089]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapStub {

  private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
  private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
  private static final String TEMPURI = "http://tempuri.org/";

  private static String user;
  private static String password;

  public static void main(String[] args) throws IOException {
    user = args[0];
    password = args[1];
    int port = args.length > 2 ? Integer.parseInt(args[2]) : 8089;
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", SoapStub::handle);
    server.start();
    System.out.println("SOAP stand-in on port " + port);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Document envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody());
      String caller = authenticatedUser(envelope);
      Element request = firstElement(envelope.getElementsByTagNameNS(SOAP, "Body").item(0));
      System.out.println("SOAP " + exchange.getRequestHeaders().getFirst("SOAPAction") + " " + request.getLocalName()
          + " from " + caller);
      if (caller == null) {
        send(exchange, 500, "<soap:Fault><faultcode>soap:Client</faultcode>"
            + "<faultstring>Invalid credentials</faultstring></soap:Fault>");
        return;
      }
      BigDecimal total = BigDecimal.ZERO;
      for (Node amount = firstElement(request); amount != null; amount = nextElement(amount)) {
        total = total.add(new BigDecimal(amount.getTextContent().trim()));
      }
      String ns = request.getNamespaceURI();
      String name = request.getLocalName().replace("Request", "Response");
      send(exchange, 200, "<r:" + name + " xmlns:r=\"" + ns + "\"><r:total>" + total.toPlainString()
          + "</r:total><r:user>" + escape(caller) + "</r:user></r:" + name + ">");
    } catch (Exception e) {
      send(exchange, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
          + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
    }
  }

  /** The user of valid credentials, from the WS-Security UsernameToken or the tem:AuthHeader; else null. */
  private static String authenticatedUser(Document envelope) {
    String[][] credentials = {
        {text(envelope, WSSE, "Username"), text(envelope, WSSE, "Password")},
        {text(envelope, TEMPURI, "Usuario"), text(envelope, TEMPURI, "Password")}};
    for (String[] given : credentials) {
      if (user.equals(given[0]) && password.equals(given[1])) {
        return given[0];
      }
    }
    return null;
  }

  private static String text(Document document, String namespace, String localName) {
    Node node = document.getElementsByTagNameNS(namespace, localName).item(0);
    return node == null ? null : node.getTextContent().trim();
  }

  private static Element firstElement(Node parent) {
    Node child = parent.getFirstChild();
    return child == null || child instanceof Element ? (Element) child : nextElement(child);
  }

  private static Element nextElement(Node node) {
    Node next = node.getNextSibling();
    while (next != null && !(next instanceof Element)) {
      next = next.getNextSibling();
    }
    return (Element) next;
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private static void send(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = ("<soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>")
        .getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
