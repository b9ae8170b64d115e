// Stand-in for the ksoap2 library, written for this project; not the real library.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Posts envelope.bodyOut as a SOAP 1.1 request over HttpURLConnection and stores the response
 * element in envelope.bodyIn.
 */
public class HttpTransportSE {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String url;
	private final int timeout;

	/** timeout is in milliseconds, used as both connect and read timeout. */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Throws SoapFault for a Fault reply, IOException for any other HTTP error status, and
	 * XmlPullParserException for a reply that is not a readable SOAP envelope.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENV).append("\"><soap:Body>");
		sb.append('<').append(request.getName());
		if (request.getNamespace() != null && !request.getNamespace().isEmpty())
			sb.append(" xmlns=\"").append(escape(request.getNamespace())).append('"');
		sb.append('>');
		writeChildren(sb, request);
		sb.append("</").append(request.getName()).append('>');
		sb.append("</soap:Body></soap:Envelope>");
		byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.setFixedLengthStreamingMode(body.length);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body);
		}
		int status = connection.getResponseCode();
		boolean ok = status >= 200 && status < 300;
		byte[] reply;
		try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
			reply = in == null ? new byte[0] : in.readAllBytes();
		} finally {
			connection.disconnect();
		}

		Element first;
		try {
			first = firstBodyElement(reply);
		} catch (XmlPullParserException e) {
			if (ok)
				throw e;
			throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
		}
		if ("Fault".equals(localName(first)))
			throw new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
		if (!ok)
			throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
		envelope.bodyIn = children(first);
	}

	/** One element per property, in order; KvmSerializable and SoapObject values nest. */
	private static void writeChildren(StringBuilder sb, Object parent) {
		if (parent instanceof SoapObject) {
			SoapObject o = (SoapObject) parent;
			PropertyInfo info = new PropertyInfo();
			for (int i = 0; i < o.getPropertyCount(); i++) {
				o.getPropertyInfo(i, info);
				writeElement(sb, info.name, info.value);
			}
		} else {
			KvmSerializable k = (KvmSerializable) parent;
			Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
			for (int i = 0; i < k.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				k.getPropertyInfo(i, properties, info);
				writeElement(sb, info.name, k.getProperty(i));
			}
		}
	}

	private static void writeElement(StringBuilder sb, String name, Object value) {
		// Each element is written bare, and the info.type set by getPropertyInfo is never read.
		// Real ksoap2 differs: unless implicitTypes is set, its serialization envelope adds an
		// xsi:type attribute to each typed element.
		sb.append('<').append(name).append('>');
		if (value instanceof KvmSerializable || value instanceof SoapObject)
			writeChildren(sb, value);
		else if (value != null)
			sb.append(escape(value.toString()));
		sb.append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Element firstBodyElement(byte[] reply) throws XmlPullParserException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			root = builder.parse(new ByteArrayInputStream(reply)).getDocumentElement();
		} catch (SAXException | IOException | ParserConfigurationException e) {
			throw new XmlPullParserException("Unreadable SOAP reply: " + e.getMessage());
		}
		Element body = "Envelope".equals(localName(root)) ? firstChild(root, "Body") : null;
		Element first = body == null ? null : firstChild(body, null);
		if (first == null)
			throw new XmlPullParserException("SOAP reply without Envelope/Body content");
		return first;
	}

	/** The first child element, or the first with that local name when name is not null. */
	private static Element firstChild(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || name.equals(localName(n))))
				return (Element) n;
		return null;
	}

	private static String childText(Element parent, String name) {
		Element child = firstChild(parent, name);
		return child == null ? null : child.getTextContent();
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static SoapObject children(Element e) {
		SoapObject o = new SoapObject(e.getNamespaceURI() == null ? "" : e.getNamespaceURI(), localName(e));
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				o.addProperty(localName(n), convert((Element) n));
		return o;
	}

	/** Child elements give a SoapObject, text only a SoapPrimitive, neither an empty anyType. */
	private static Object convert(Element e) {
		if (firstChild(e, null) != null)
			return children(e);
		String text = e.getTextContent();
		if (text.isEmpty())
			return new SoapObject("", "anyType");
		return new SoapPrimitive(e.getNamespaceURI() == null ? "" : e.getNamespaceURI(), localName(e), text);
	}
}
