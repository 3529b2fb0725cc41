/*
 * Serves the bills RPC as a servlet: getAllBills URL-encodes an account id, passes it to getData,
 * which posts to a local HTTPS endpoint and returns the response body joined into one string. An
 * empty result becomes "nothing". Each result is also stored in the output field, which its getter
 * and setter share. doGet only logs the request's "input" attribute.
 */
package com.fenrovex.csr.server.impl;

import com.fenrovex.csr.client.BillInfoService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server side implementation of the RPC service.
 */
public class BillInfoServiceImpl
       extends HttpServlet
			 implements BillInfoService {

	private static final Logger log = LoggerFactory.getLogger(BillInfoServiceImpl.class);
	
	private String partial;
	
	/**
	 * Overwritten by each getAllBills call, so it holds only the latest result.
	 */
	private String output;	

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log.info("in doGet");
		// Reads a request attribute, not a query parameter; if it is absent, the log shows "null".
		String input = (String) request.getAttribute("input");
		log.info("got input=" + input);
	}
	
	@Override
	public String getAllBills(String accountId) throws IllegalArgumentException {

		log.info("in getAllBills");
		// Starts empty so that a failure during encoding or the request ends in the "nothing"
		// reply.
		String output = "";

		try {

			// Encoding keeps the id a single path segment; "a b/c" becomes "a+b%2Fc".
			accountId = URLEncoder.encode(accountId, "UTF-8");
			output = getData("postBillsById", accountId);

		} catch (Exception e) {
			e.printStackTrace();
		}
		this.output = output;

		// An empty body and a failed call look the same here; both return "nothing".
		if (output.isEmpty())
			return "nothing";
		else
			return output;
		
	}
	
	/**
	 * The URL is the base, then service, "/" and input; postBillsById with 42 gives
	 * .../csr/postBillsById/42.
	 */
	private String getData(String service, String input) {
		
		log.info("in doit with " + input);		
		String out = "";		
		
		//GENERATE url
		String surl = "https://localhost:8443/csr/" + service + "/"				
				+ input;
		log.info("url=" + surl);
		log.info("input=" + input);
		
		
		  // create HttpClient
		  HttpClient client = new HttpClient();
		  BufferedReader br = null;
		  PostMethod method = new PostMethod(surl);
		  
		  
		  try {
		  	//execute the method
		   	int returnCode = client.executeMethod(method);
		   	log.info("returnCode=" + returnCode);

		     // On 501 the body is read only for logging, so out stays empty.
		     if(returnCode == 501){
		    	 log.error("The Post method is not implemented by this URI");

		    	 // still consume the response body
		    	 String response = method.getResponseBodyAsString();
		    	 log.info("got response=" + response);
		     } else {

			    // Read the response body.
			    br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
			    String readLine;
		     
		      // Lines are joined without separators, so the body's line breaks are dropped.
		      while (((readLine = br.readLine()) != null)) {
		      	out += readLine;
		      	log.info("got out=" + out);
		      }
	 		}
		  } catch (Exception e) {
		   	// After an error, whatever was read so far is returned.
		   	System.out.println (e.getMessage());
		  } finally {
	   	//release connection
	   	method.releaseConnection();
			// br is still null on the 501 path or when the request failed before reading.
			if (br != null) try {
				br.close();
			} catch (Exception fe) {
				fe.printStackTrace();
			}
		 	}
		 
		 log.info("returning: " + out);
		 return out;

	}	
	
	
	
	/** 
	 * Escape an html string. Escaping data received from the client helps to
	 * prevent cross-site script vulnerabilities.
	 * 
	 * @param html the html string to escape
	 * @return the escaped string
	 */
	private String escapeHtml(String html) {
		if (html == null) {
			return null;
		}
		// & is replaced first so the ampersands added for < and > are not escaped again.
		return html.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(
				">", "&gt;");
	}


	public String getPartial() {
		return partial;
	}

	public void setPartial(String partial) {
		this.partial = partial;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

}
