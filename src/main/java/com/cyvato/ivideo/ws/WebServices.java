/*
 * Wraps each server operation in a blocking SOAP 1.1 call made with ksoap2 and returns the outcome
 * as a WebServiceStringResult, which pairs a status code with the first property of the response
 * body. Every method follows the same path: it picks a method name and service path, builds the
 * namespace, SOAP action and endpoint from them, fills a request, sends it over a new
 * HttpTransportSE and maps the outcome to a code. Older calls send each value as its own SOAP
 * property, while the Json variants put all values in one JSON object under the key "hls" and send
 * it as a single "json" string property. No state is shared between calls, so the methods can be
 * called in any order and from any thread that may block.
 */
package com.cyvato.ivideo.ws;

import android.util.Base64;

import com.cyvato.ivideo.setting.Setting;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServices 
{
	/**
	 * Status code for a failed transport call, and also for a response whose body is not a
	 * SoapObject; success is always reported as 0.
	 */
	static final int IO_ERROR = -1;
	/**
	 * Status code for a response that ksoap2 could not parse as XML.
	 */
	static final int XML_PARSER_ERROR = -2;
	/**
	 * Status code for a failure while building the JSON request; it is returned before any network
	 * traffic happens.
	 */
	static final int JSON_PUT_ERROR = -3;
	
    /**
     * Logs in by calling "login" on the UserLogin service, passing code, password and organisation
     * id as separate SOAP properties, and returns the server's first response property as a string
     * with code 0, or an error code with an empty string.
     */
    public static WebServiceStringResult login(String server, String username, String pwd, String orgid)
    {
    	String METHOD_NAME = "login";
    	String path = "/VDSS/services/UserLogin.jws";
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";

    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	request.addProperty("code", username);
    	request.addProperty("pwd", pwd);
    	// An empty orgid is sent as organisation 0. A null orgid throws NullPointerException here,
    	// before any request is made.
    	if(orgid.length() == 0)
    	{
    		orgid = "0";
    	}
    	// orgid is sent as an int property: "" becomes 0 through the branch above and "12" becomes
    	// 12, while text such as "abc" or " 12" throws NumberFormatException, which this method
    	// does not catch.
    	request.addProperty("orgid", Integer.parseInt(orgid));
        
        // Each call builds its own SOAP 1.1 envelope with the dotNet flag set; every method in
        // this class uses the same envelope settings.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
         
        // A fresh transport is created per call, so nothing carries over between requests; debug
        // mode makes ksoap2 keep the raw request and response text on this transport object.
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	// Blocks the calling thread until the response is read and parsed into the envelope,
        	// or until an exception ends the call.
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	// Network failures become IO_ERROR with an empty string and are not printed, unlike
        	// parser failures below.
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        // Only a SoapObject body is treated as success; any other body type is reported with the
        // same code as a network failure.
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        // The status is always 0 here; the method reads only the first response property, so the
        // response must have at least one property.
        return new WebServiceStringResult(0, result.getProperty(0).toString());
    }
    
    /**
     * Sends the same code, password and int orgid properties as login to "getDevice" on the device
     * service and returns the first response property as a string.
     */
    public static WebServiceStringResult agetLiveVideo(String server, String username, String pwd, String orgid)
    {
    	String METHOD_NAME = "getDevice";
    	String path = "/VDSS/services/device.jws";
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";

    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	request.addProperty("code", username);
    	request.addProperty("pwd", pwd);
    	// Same orgid rule as login: empty becomes "0", and a non-numeric value throws
    	// NumberFormatException at the parse below.
    	if(orgid.length() == 0)
    	{
    		orgid = "0";
    	}
    	request.addProperty("orgid", Integer.parseInt(orgid));
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
         
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());
    }
    
    /**
     * JSON form of the device query: the credentials and organisation go into a JSON object under
     * "hls", which is sent to "getDeviceJson" as one string property named "json".
     */
    public static WebServiceStringResult getLiveVideoJson(String server, String username, String pwd, String orgid)
    {
    	String METHOD_NAME = "getDeviceJson";
    	String path = "/VDSS/services/device.jws";
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";
    	
    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	
    	// json_obj holds the fields and json_hls wraps it, so the sent text has the form
    	// {"hls":{"code":...,"pwd":...,"orgid":...,"mobile":"2","ver":"1"}}; the key order in the
    	// text depends on JSONObject.
    	JSONObject json_hls = new JSONObject();
        JSONObject json_obj = new JSONObject();
        try
        {
        	json_obj.put("code", username);
        	json_obj.put("pwd", pwd);
        	if(orgid.length() == 0)
        	{
        		orgid = "0";
        	}
        	// Unlike the property-based calls, orgid is never parsed here, so a non-numeric value
        	// is sent as text instead of throwing; an empty value still becomes "0".
        	json_obj.put("orgid", "" + orgid);
        	json_obj.put("mobile", "2");
        	json_obj.put("ver", "1");
        	json_hls.put("hls", json_obj);
        }
        catch(JSONException e)
        {
        	e.printStackTrace();
        	// Android's JSONObject.put declares JSONException; if it is thrown, the method returns
        	// JSON_PUT_ERROR before any request is sent.
        	return new WebServiceStringResult(JSON_PUT_ERROR, "");
        }
    	
    	// The request is created before the JSON is built, but its only property is added after
    	// the JSON succeeds, so a failed build never reaches the network.
    	request.addProperty("json", json_hls.toString());
    	
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());
    }
    
    /**
     * Calls "reloadcfg" on the reloadcfg service with the same code, password and int orgid
     * properties as login, and returns the first response property as a string.
     */
    public static WebServiceStringResult getDemandVideo(String server, String username, String pwd, String orgid)
    {
    	String METHOD_NAME = "reloadcfg";
    	String path = "/VDSS/services/reloadcfg.jws";
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";

    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	request.addProperty("code", username);
    	request.addProperty("pwd", pwd);
    	if(orgid.length() == 0)
    	{
    		orgid = "0";
    	}
    	request.addProperty("orgid", Integer.parseInt(orgid));
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
         
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());
    }
    
	/**
	 * Fetches one page of items of the given type, choosing the service and method from type and
	 * sending the credentials, organisation, type and start index as separate SOAP properties.
	 */
	public static WebServiceStringResult agetInfoList(String server, String username, String pwd, String orgid, int type, int sub_type, int beginIndex)
	{		
		// Notice is the default: any type other than news, edu or activity, including an unknown
		// one, calls "getNotice" on the notice service.
		String METHOD_NAME = "getNotice";
		String path = "/VDSS/services/notice.jws";
		if(type == Setting.NEWS_ITEM_TYPE)
		{
			METHOD_NAME = "getNews";
			path = "/VDSS/services/news.jws";
		}
		else if(type == Setting.EDU_ITEM_TYPE)
		{
			METHOD_NAME = "getEdu";
			path = "/VDSS/services/edu.jws";
		}
		else if(type == Setting.ACTIVITY_ITEM_TYPE)
		{
			METHOD_NAME = "getActivity";
			path = "/VDSS/services/activity.jws";
		}
		
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";
    	
    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	request.addProperty("code", username);
    	request.addProperty("pwd", pwd);
    	// The orgid default is applied for every type, but orgid is parsed and sent only in the
    	// three branches below.
    	if(orgid.length() == 0)
    	{
    		orgid = "0";
    	}
    	// The property set depends on type. Notice sends type, orgid, index; news sends orgid,
    	// type, index; edu sends orgid, sub_type as "type", index. Activity and unknown types send
    	// only code and pwd, so beginIndex is not sent for them. Properties go out in the order
    	// they are added.
    	if(type == Setting.NOTICE_ITEM_TYPE)
		{
    		 // For notices the type goes out as a String built by concatenation, while the news
    		 // branch sends it as an int.
    		 request.addProperty("type", "" + type);
    		 request.addProperty("orgid", Integer.parseInt(orgid));
    		 request.addProperty("index", beginIndex);
		}
		else if(type == Setting.NEWS_ITEM_TYPE)
		{
			 request.addProperty("orgid", Integer.parseInt(orgid));
			 request.addProperty("type", type);
    		 request.addProperty("index", beginIndex);
		}
		else if(type == Setting.EDU_ITEM_TYPE)
		{
			request.addProperty("orgid", Integer.parseInt(orgid));
			// For edu items the server's "type" field carries sub_type, not the top-level type
			// value used to choose the service.
			request.addProperty("type", sub_type);
    		request.addProperty("index", beginIndex);
		}
    	
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
         
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());
	}
	
	/**
	 * JSON form of the item-list query: it picks "get...Json" methods on the same services as the
	 * property-based version and sends every field inside one "hls" JSON object as the "json"
	 * string property.
	 */
	public static WebServiceStringResult getInfoListJson(String server, String username, String pwd, String orgid, int type, int sub_type, int beginIndex)
	{		
		String METHOD_NAME = "getNoticeJson";
		String path = "/VDSS/services/notice.jws";
		if(type == Setting.NEWS_ITEM_TYPE)
		{
			METHOD_NAME = "getNewsJson";
			path = "/VDSS/services/news.jws";
		}
		else if(type == Setting.EDU_ITEM_TYPE)
		{
			METHOD_NAME = "getEduJson";
			path = "/VDSS/services/edu.jws";
		}
		else if(type == Setting.ACTIVITY_ITEM_TYPE)
		{
			METHOD_NAME = "getActivityJson";
			path = "/VDSS/services/activity.jws";
		}
		
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";

    	JSONObject json_hls = new JSONObject();
        JSONObject json_obj = new JSONObject();
    	
        try
        {
        	json_obj.put("code", username);
        	json_obj.put("pwd", pwd);
        	// The credentials and the fixed "mobile" and "ver" fields are added for every type,
        	// before the per-type fields.
        	json_obj.put("mobile", "2");
        	json_obj.put("ver", "1");
        	
        	if(orgid.length() == 0)
        	{
        		orgid = "0";
        	}
        	
        	// All numeric fields are sent as strings built by concatenation. For example,
        	// beginIndex 20 becomes "20" and orgid "" becomes "0". A non-numeric orgid is passed
        	// through without being parsed.
        	if(type == Setting.NOTICE_ITEM_TYPE)
    		{
        		 json_obj.put("type", "" + type);
        		 json_obj.put("orgid", "" + orgid);
        		 json_obj.put("index", "" + beginIndex);
    		}
    		else if(type == Setting.NEWS_ITEM_TYPE)
    		{
    			json_obj.put("orgid", "" + orgid);
    			json_obj.put("type", "" + type);
        		json_obj.put("index", "" + beginIndex);
    		}
    		else if(type == Setting.EDU_ITEM_TYPE)
    		{
    			// For edu items the "type" field again carries sub_type, so a caller paging edu
    			// items must pass the wanted category in sub_type.
    			json_obj.put("orgid", "" + orgid);
    			json_obj.put("type", "" + sub_type);
    			json_obj.put("index", "" + beginIndex);
    		}
    		else if(type == Setting.ACTIVITY_ITEM_TYPE)
    		{
    			json_obj.put("orgid", "" + orgid);
    		}
        	
        	json_hls.put("hls", json_obj);
        }
        catch(JSONException e)
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(JSON_PUT_ERROR, "");
        }
    	
    	// The request is built only after the JSON succeeds, so a JSONException returns before any
    	// SOAP object or transport is made.
    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	request.addProperty("json", json_hls.toString());
    	
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());
	}
	
	/**
	 * JSON login through "login1" on the UserLogin service, adding a device guid to the user,
	 * password and organisation fields.
	 */
	public static WebServiceStringResult loginJson(String server, String username, String pwd, String orgid, String uuId)
	{
		String METHOD_NAME = "login1";
    	String path = "/VDSS/services/UserLogin.jws";
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";
    	
    	JSONObject json_hls = new JSONObject();
        JSONObject json_obj = new JSONObject();
        
        try
        {
        	// This JSON uses the key "user" for the account name, where the older JSON calls use
        	// "code".
        	json_obj.put("user", username);
        	json_obj.put("pwd", pwd);
        	// orgid is put as given: there is no empty-to-"0" default in this method, so an empty
        	// string is sent as an empty value.
        	json_obj.put("orgid", orgid);
        	json_obj.put("guid", uuId);
        	json_obj.put("mobile", "2");
        	json_obj.put("ver", "1");
        	json_hls.put("hls", json_obj);
        }
        catch(JSONException e)
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(JSON_PUT_ERROR, "");
        }
    	
    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	request.addProperty("json", json_hls.toString());
    	
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());
	}
	
	/**
	 * Registers a push channel id for the user by calling "setDeviceBaiduPush" on the UserLogin
	 * service with a JSON body holding the credentials and "channelId".
	 */
	public static WebServiceStringResult setDeviceJson(String server, String user, String pwd, String channelid)
	{
		String METHOD_NAME = "setDeviceBaiduPush";
    	String path = "/VDSS/services/UserLogin.jws";
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";
    	
    	JSONObject json_hls = new JSONObject();
        JSONObject json_obj = new JSONObject();
        
        try
        {
        	json_obj.put("user", user);
        	json_obj.put("pwd", pwd);
        	json_obj.put("mobile", "2");
        	json_obj.put("ver", "1");
        	// The channel id goes into the JSON unchanged; if it is null, Android's JSONObject.put
        	// drops the key instead of storing a null value.
        	json_obj.put("channelId", channelid);
        	json_hls.put("hls", json_obj);
        }
        catch(JSONException e)
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(JSON_PUT_ERROR, "");
        }
    	
    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	request.addProperty("json", json_hls.toString());
    	
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());
	}
	
	/**
	 * Sends the same user, password, orgid and guid JSON as loginJson to "unBind" on the UserLogin
	 * service, so it takes the same inputs as a login.
	 */
	public static WebServiceStringResult unbind(String server, String username, String pwd, String orgid, String uuId)
	{
		String METHOD_NAME = "unBind";
    	String path = "/VDSS/services/UserLogin.jws";
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";
    	
    	JSONObject json_hls = new JSONObject();
        JSONObject json_obj = new JSONObject();
        
        try
        {
        	json_obj.put("user", username);
        	json_obj.put("pwd", pwd);
        	json_obj.put("orgid", orgid);
        	json_obj.put("guid", uuId);
        	json_obj.put("mobile", "2");
        	json_obj.put("ver", "1");
        	json_hls.put("hls", json_obj);
        }
        catch(JSONException e)
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(JSON_PUT_ERROR, "");
        }
    	
    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	request.addProperty("json", json_hls.toString());
    	
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());
	}
	
	/**
	 * Changes the password through "setPWD" on the UserLogin service, sending the current and new
	 * password together with the user, organisation and device guid in one JSON body.
	 */
	public static WebServiceStringResult modifyPwd(String server, String username, String pwd, String new_pwd, String orgid, String uuId)
	{
		String METHOD_NAME = "setPWD";
    	String path = "/VDSS/services/UserLogin.jws";
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";
    	
    	JSONObject json_hls = new JSONObject();
        JSONObject json_obj = new JSONObject();
        
        try
        {
        	json_obj.put("user", username);
        	// The current password goes under "old_pwd" rather than "pwd", so this body cannot be
        	// built by reusing the login JSON.
        	json_obj.put("old_pwd", pwd);
        	json_obj.put("new_pwd", new_pwd);
        	json_obj.put("orgid", orgid);
        	json_obj.put("guid", uuId);
        	json_obj.put("mobile", "2");
        	json_obj.put("ver", "1");
        	json_hls.put("hls", json_obj);
        }
        catch(JSONException e)
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(JSON_PUT_ERROR, "");
        }
    	
    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	request.addProperty("json", json_hls.toString());
    	
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());
	}
	
	/**
	 * Asks the UserLogin service for its version through "getVer" with an empty request, so only
	 * the server string is needed and no credentials are sent.
	 */
	public static WebServiceStringResult checkVer(String server)
	{
		String METHOD_NAME = "getVer";
    	String path = "/VDSS/services/UserLogin.jws";
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";
    	
    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());
	}
	
	/**
	 * JSON form of the version query: the "hls" object holds only the fixed "mobile" and "ver"
	 * fields, with no credentials.
	 */
	public static WebServiceStringResult checkVerJson(String server)
	{
		String METHOD_NAME = "getVerJson";
    	String path = "/VDSS/services/UserLogin.jws";
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";
    	
    	JSONObject json_hls = new JSONObject();
        JSONObject json_obj = new JSONObject();
        
        try
        {
        	json_obj.put("mobile", "2");
        	json_obj.put("ver", "1");
        	json_hls.put("hls", json_obj);
        }
        catch(JSONException e)
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(JSON_PUT_ERROR, "");
        }
    	
    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	request.addProperty("json", json_hls.toString());
    	
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());
	}
	
	/**
	 * Deletes one notice, or one activity when type equals the activity type, sending only the
	 * item id in the JSON body.
	 */
	public static WebServiceStringResult delInfoItem(String server, String username, String pwd, String orgid, int type, int sub_type, String delId)
	{
		String METHOD_NAME = "deleteNotice";
    	String path = "/VDSS/services/setNotice.jws";
    	// Any type other than activity, including news, edu or an unknown value, goes to
    	// "deleteNotice" on the setNotice service.
    	if(type == Setting.ACTIVITY_ITEM_TYPE)
    	{
    		METHOD_NAME = "deleteActivity";
    		path = "/VDSS/services/setActivity.jws";
    	}
    	
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";
    	
    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	JSONObject json_hls = new JSONObject();
        JSONObject json_obj = new JSONObject();
        try
        {
        	// delId is put as a string, so the id keeps whatever form the caller gives it.
        	json_obj.put("id", delId);
        	json_obj.put("mobile", "2");
        	json_obj.put("ver", "1");
        	json_hls.put("hls", json_obj);
        }
        catch(JSONException e)
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(JSON_PUT_ERROR, "");
        }
    	
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    	// The json property is added after the envelope is constructed but before the envelope and
    	// transport use the request, so the serialized request still carries it.
    	request.addProperty("json", json_hls.toString());
        envelope.bodyOut = request;
        envelope.dotNet = true;
        
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());		
	}
	
	/**
	 * Calls "getClass" on the getClass service with a JSON body that carries only orgid and the
	 * fixed fields; orgid is sent as given, without the empty-to-"0" default.
	 */
	public static WebServiceStringResult getOptions(String server, String username, String pwd, String orgid)
	{
		String METHOD_NAME = "getClass";
    	String path = "/VDSS/services/getClass.jws";
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";
    	
    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	JSONObject json_hls = new JSONObject();
        JSONObject json_obj = new JSONObject();
        
        try
        {
        	json_obj.put("orgid", orgid);
        	json_obj.put("mobile", "2");
        	json_obj.put("ver", "1");
        	json_hls.put("hls", json_obj);
        }
        catch(JSONException e)
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(JSON_PUT_ERROR, "");
        }
    	request.addProperty("json", json_hls.toString());
    	
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());		
	}
	
	/**
	 * Uploads an image for the item with the given id, sending the bytes Base64-encoded as the
	 * "liu" property next to the id and the type.
	 */
	public static WebServiceStringResult saveImage(String server, int type, String id, byte[] imageBytes)
	{
		String METHOD_NAME = "saveImage";
    	String path = "/VDSS/services/setImage.jws";
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";

    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	request.addProperty("id", id);
    	// Android Base64 with DEFAULT flags breaks lines every 76 characters and ends with a
    	// newline. Every 3 input bytes become 4 characters, so a 300-byte image becomes 400
    	// characters plus line breaks. The output is ASCII, so the default-charset String
    	// conversion keeps it unchanged.
    	String data = new String(Base64.encode(imageBytes, Base64.DEFAULT));
    	// The text is wrapped in a SoapPrimitive typed base64Binary in the SOAP encoding
    	// namespace, so it is marked as binary data in the request instead of going out as a plain
    	// string property.
    	request.addProperty("liu",new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/","base64Binary",data));
    	// The type is sent as a string made by concatenation; for example, a type of 3 is sent as
    	// "3".
    	request.addProperty("type", ""+type);
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
         
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());
	}
	
	/**
	 * Saves a notice, or an activity when type equals the activity type, by sending a JSON string
	 * the caller has already built. This method adds no credentials, "hls" wrapper or fixed fields
	 * of its own.
	 */
	public static WebServiceStringResult publish(String server, int type, String json)
	{
		String METHOD_NAME = "saveNotice";
		String path = "/VDSS/services/setNotice.jws";
		if(type == Setting.ACTIVITY_ITEM_TYPE)
		{
			METHOD_NAME = "saveActivity";
			path = "/VDSS/services/setActivity.jws";
		}
    	String NAMESPACE = "http://" + server + path;
    	String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
    	String urlStr = "http://"+ server + path + "?wsdl";

    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    	// The json argument is passed through unchanged, so the caller must supply the full body
    	// the save method expects, including any credentials.
    	request.addProperty("json", json);
    	
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
         
        HttpTransportSE ht = new HttpTransportSE(urlStr);
        ht.debug = true;
        
        envelope.setOutputSoapObject(request);
        
        try 
        {
        	ht.call(SOAP_ACTION, envelope);
        } 
        catch (IOException e) 
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        } 
        catch (XmlPullParserException e) 
        {
        	e.printStackTrace();
        	return new WebServiceStringResult(XML_PARSER_ERROR, "");
        }
         
        if (!(envelope.bodyIn instanceof SoapObject))
        {
        	return new WebServiceStringResult(IO_ERROR, "");
        }
        SoapObject result = (SoapObject)envelope.bodyIn;
        return new WebServiceStringResult(0, result.getProperty(0).toString());
	}
}
