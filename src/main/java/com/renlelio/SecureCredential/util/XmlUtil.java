/*
 * Builds the Head, Body and Signature elements of a request as XML text by plain string
 * concatenation, and reads a Response document back into a flat Hashtable. getBody relies on
 * getNodes and getNode, which insert names and values verbatim. parse wraps xmlParser, which keeps
 * only the direct children of Head, Body and Signature, keyed by element name. A name repeated in
 * different sections keeps only its last value.
 */
package com.renlelio.SecureCredential.util;

import com.renlelio.SecureCredential.model.schema.Head_Schema;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtil {


	public static final String ROOTSTR = "<Request>";
	public static final String XMLHAND = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

	public static final String ROOTEND = "</Request>";
	public static final String HANDSTAR = "<Head>";
	public static final String HANDEND = "</Head>";
	public static final String BODYSTAR = "<Body>";
	public static final String BODYEND = "</Body>";
	public static final String SIGNATURESTAR = "<Signature>";
	public static final String SIGNATUREEND = "</Signature>";

	private static String XmlUtil_Tag = "XmlUtil.java";

	/**
	 * Written as the DevKeyId of every signature block.
	 */
	private static String devId = "1.2";

	

	/**
	 * Child order is fixed. A null getter result appears as the text "null", and the flag appears
	 * as "true" or "false".
	 */
	public static String getHead(Head_Schema schema) {
		StringBuffer buffer = new StringBuffer(HANDSTAR)
		.append("<ActionCode>").append(schema.getActionCode())
		.append("</ActionCode>").append("<TransactionID>")
		.append(schema.getTransactionID()).append("</TransactionID>")
		.append("<Version>").append(schema.getVersion()).append("</Version>")
		.append("<ProcessTime>").append(schema.getProcessTime()).append("</ProcessTime>")
		.append("<MessageName>").append(schema.getMessageName()).append("</MessageName>")
		.append("<testAppFlag>").append(schema.isTestAppFlag()).append("</testAppFlag>")
		.append("<SafeKey>").append(schema.getSafeKey()).append("</SafeKey>")
		.append(HANDEND);
		return buffer.toString();
	}
	public static String getSignature(String signatureValue){
		StringBuffer buffer = new StringBuffer(SIGNATURESTAR)
		.append("<SignatureAlg>").append("SHA1_RSA")
		.append("</SignatureAlg>").append("<DevKeyId>")
		.append(devId).append("</DevKeyId>")
		.append("<SignatureValue>").append(signatureValue)
		.append("</SignatureValue>")
		.append(SIGNATUREEND);
		return buffer.toString();
		
	}

	/**
	 * Mismatched or null arrays still yield an empty "<Body></Body>".
	 */
	public static String getBody(String[] names,String[] values){
		StringBuffer buffer = new StringBuffer(BODYSTAR);
		String nodes = XmlUtil.getNodes(names, values);
		buffer.append((nodes == null)?"":nodes);
		buffer.append(BODYEND);
		return buffer.toString();
	}

	/**
	 * A null value gives an empty element, so getNode("A", null) is "<A></A>".
	 */
	public static String getNode(String name,String value){
		StringBuffer buffer = new StringBuffer("<").append(name).append(">")
		.append((value == null) ? "" : value).append("</").append(name).append(">");
		return buffer.toString();
	}

	/**
	 * Pairs names[i] with values[i]: names {"a","b"} and values {"1","2"} give "<a>1</a><b>2</b>".
	 * Empty arrays give an empty string, and null or unequal arrays give null.
	 */
	public static String getNodes(String[] names,String[] values){
		if(names == null || values == null || names.length != values.length){
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for(int i = 0;i<values.length;i++){
			buffer.append(XmlUtil.getNode(names[i], values[i]));
		}
		return buffer.toString();
	}

	

	/**
	 * Returns null unless the first tag is Response, compared without case. The outer loop runs
	 * until Response closes, and the inner one until the current section closes.
	 */
	public static Hashtable xmlParser(KXmlParser parser) throws XmlPullParserException,IOException{
		Hashtable h = null;
		int eventType;
		if ((eventType = parser.nextTag()) == XmlPullParser.START_TAG
				&& "Response".equalsIgnoreCase(parser.getName())) {
			h = new Hashtable();
			while ((eventType = parser.nextTag()) != XmlPullParser.END_TAG) {
				if (eventType == XmlPullParser.START_TAG) {

					String headbody = parser.getName();

					if ("Head".equalsIgnoreCase(headbody)
							|| "Body".equalsIgnoreCase(headbody)
							|| "Signature".equalsIgnoreCase(headbody)) {

						while ((eventType = parser.nextTag()) != XmlPullParser.END_TAG) {
							if (eventType == XmlPullParser.START_TAG) {
								String key = parser.getName();
								try {
									// nextText leaves the parser on the child's end tag, so the
									// next nextTag moves on to the following sibling. A failure
									// here is logged and that key is skipped.
									String value = parser.nextText();
									h.put(key, value);
								}catch (Exception e) {
									GetLog.ShowLog(XmlUtil_Tag,"xmlParser:" + e.toString(), "E");
								}
							}
						}

					}

				}
			}
		}
		return h;
	}

	/**
	 * The fields of a Response text as xmlParser gives them; null if text is null or not a
	 * Response.
	 */
	public static Hashtable parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(new StringReader(text));
			return xmlParser(parser);
		} catch (XmlPullParserException | IOException e) {
			GetLog.ShowLog(XmlUtil_Tag, "parse:" + e, "E");
			return null;
		}
	}

}
