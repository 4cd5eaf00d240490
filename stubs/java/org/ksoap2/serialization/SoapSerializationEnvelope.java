/*
 * Stand-in for ksoap2-android (not served by any registry here): writes bodyOut as a SOAP 1.1
 * request and reads the answer's body element into bodyIn.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void write(OutputStream out) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(out, "UTF-8");
		xml.startDocument("UTF-8", null);
		xml.setPrefix("soap", ENV);
		xml.startTag(ENV, "Envelope");
		xml.startTag(ENV, "Body");
		xml.setPrefix("n0", request.getNamespace());
		xml.startTag(request.getNamespace(), request.getName());
		for (int i = 0; i < request.propertyNames.size(); i++) {
			String ns = dotNet ? request.getNamespace() : "";
			xml.startTag(ns, request.propertyNames.get(i));
			xml.text(String.valueOf(request.propertyValues.get(i)));
			xml.endTag(ns, request.propertyNames.get(i));
		}
		xml.endTag(request.getNamespace(), request.getName());
		xml.endTag(ENV, "Body");
		xml.endTag(ENV, "Envelope");
		xml.endDocument();
		xml.flush();
	}

	/** Reads the first element of the Body; a Fault becomes an IOException with its text. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, "UTF-8");
		int depth = -1;
		SoapObject answer = null;
		String fault = null;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if (depth < 0 && "Body".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
				depth = parser.getDepth();
			} else if (depth > 0 && parser.getDepth() == depth + 1) {
				if ("Fault".equals(parser.getName())) {
					fault = "SOAP Fault";
				}
				answer = new SoapObject(parser.getNamespace(), parser.getName());
			} else if (answer != null && parser.getDepth() == depth + 2) {
				String ns = parser.getNamespace();
				String name = parser.getName();
				String text = parser.nextText();
				if ("faultstring".equals(name)) {
					fault = text;
				}
				answer.addProperty(name, new SoapPrimitive(ns, name, text));
			}
		}
		if (fault != null) {
			throw new IOException(fault);
		}
		if (answer == null) {
			throw new XmlPullParserException("no element in the SOAP Body");
		}
		bodyIn = answer;
	}
}
