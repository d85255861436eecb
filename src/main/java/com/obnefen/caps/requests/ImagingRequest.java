/*
 * Describes one image fetch from the CAPS imaging service. Setters fill in the product number,
 * image type, size, operating point and frequency. asNameValuePairs turns these, plus the context
 * settings, into query parameters. Those parameters either become a GET URL through getUrl or go
 * to the products API in getData. q and h are normalised to six-decimal strings when they are set.
 */
package com.obnefen.caps.requests;

import com.obnefen.caps.CapsContext;
import com.obnefen.caps.CapsFrequency;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;
import com.obnefen.cloud.CloudUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ImagingRequest extends Request {
	public enum Type {
		CURVE,
		/** Type is PUMP_IMAGE when not explicitly set*/
		PUMP_IMAGE,
		DIMENSIONAL_DRAWING,
		WIRING_DIAGRAM,
		MOTOR_CURVE,
	}

	private String productNumber;
	/**
	 * Defaults are the PUMP_IMAGE type, zero size, zero operating point and zero dpx/dpy; a null
	 * frequency means the context's frequency is sent.
	 */
	private Type type = ImagingRequest.Type.PUMP_IMAGE;
	private int width;
	private int height;
	private String q="0.000000";
	private String h="0.000000";
	private String dpx="0";
	private String dpy="0";
    private String frequency=null;

	public ImagingRequest(CapsContext cctx) {
		super(cctx);
	}

	private String getParamString() {
		HashMap<String, String> params = this.asParams();
		StringBuilder result = new StringBuilder();

		// HashMap gives no key order, so the order of parameters in the URL is not fixed. Each key
		// and value is URL-encoded as UTF-8, and a null value becomes empty; for example, key arg
		// with value "A 1" gives arg=A+1.
		for (String key : params.keySet()) {
			if (result.length() > 0) {
				result.append ("&");
			}
			String value = params.get(key);
			try {
				result.append((key != null ? URLEncoder.encode(key, StandardCharsets.UTF_8.toString()): ""));
				result.append("=");
				result.append((value != null ? URLEncoder.encode(value, StandardCharsets.UTF_8.toString()) : ""));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("This method requires UTF-8 encoding support", e);
			}			
		}

		return result.toString();		
	}

	public String getUrl() {
		return CloudUtils.getCapsServer() + "imaging/imagestream?" + this.getParamString();
	}

	public void setProductNumber(String productNumber) {
		this.productNumber = productNumber;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}	
	
	public void setType(ImagingRequest.Type imageType) {
		this.type = imageType;
	}
	
	public void setFrequency(CapsFrequency freq) {
	    // A null frequency is ignored, so any earlier value stays in place.
	    if (freq != null) {
	        frequency = freq.stringValue();
	    }
	}
	
	/**
	 * Parses s as a double and reformats it with exactly six decimals, a '.' separator and no
	 * grouping, so "1234.5" gives "1234.500000". Null or unparsable input such as "12,5" returns
	 * defaultValue instead.
	 */
	private String convertStringToQHString(String s, String defaultValue){
        try {
            double f_s = Double.parseDouble(s);
            DecimalFormat df = new DecimalFormat();
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(symbols);
            df.setMinimumFractionDigits(6);
            df.setMaximumFractionDigits(6);
            df.setGroupingUsed(false);
            s = df.format(f_s);
        } catch (Exception e) {
            s = defaultValue;
        }
        return s;
    }
	
	public void setQ(String q_s){
	    String q_str = convertStringToQHString(q_s, "0.000000");
        this.q = q_str;        
    }
	
	public void setH(String h_s){
	    String h_str = convertStringToQHString(h_s, "0.000000");
        this.h= h_str;	   
    }
	
    public void setDpx(String dpx) {
        this.dpx = dpx;
    }
    
    public void setDpy(String dpy) {
        this.dpy = dpy;
    }
	
	@Override
	protected HashMap<String, String> asNameValuePairs(HashMap<String, String> params) {
		params.put("arg", this.productNumber);
		params.put("type", this.typeToString(this.type));
		params.put("w", this.width +"");
		params.put("h", this.height +"");
		params.put("fmt", "PNG");
		
		params.put("languagecode", cctx.getLanguage());
		params.put("companycode", cctx.getCompanyCode());
		if (frequency == null){
		    params.put("frequency", cctx.getFrequency().stringValue());    
		} else {
		    params.put("frequency", frequency);
		}
		params.put("unitsystem", cctx.getUnits().asRestValue());
		
		// imaging specific parameters
		params.put("dpx", dpx);
		params.put("dpy", dpy);	
		params.put("qreq", q);
		params.put("hreq", h);
		
		// The map is returned without calling super.asNameValuePairs, so only the entries put here
		// come from this method.
		return params;
	}
	
	private String typeToString(Type type) {
		// type must not be null, because switching on a null enum throws NullPointerException.
		switch (type) {
		case CURVE: 
			return "dpcrv";
		case DIMENSIONAL_DRAWING: 
			return "drw";
		case WIRING_DIAGRAM: 
			return "wir";
		case PUMP_IMAGE: 
			return "img";
		case MOTOR_CURVE: 
			return "dpmcrv";
		default: return "";		
		}
	}
	
	@Override
	public Object getData(String method, int WAIT_BETWEEN_CALLS) {
		// Any exception while calling, reading or parsing, including a missing body, falls back to
		// the parent's getData result.
		Call<ResponseBody> stream = CloudManager.getProductsApi(method, WAIT_BETWEEN_CALLS).getPumpImages(this.asParams());
		try {
			return Parser.parseProductNames(stream.execute().body().byteStream());
		} catch (Exception e) {
			return super.getData(method, WAIT_BETWEEN_CALLS);
		}
	}

}
