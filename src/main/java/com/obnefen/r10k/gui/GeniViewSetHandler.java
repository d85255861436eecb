/*
 * Builds a request with operation specifier 2 that writes a value to the data class and id entered
 * in the set view, and shows the acknowledge the device returns. The value can be typed as
 * decimal, hex or binary. Text watchers on those three fields keep the other two in step through
 * parse, which masks the number to the width of the data class. send reads only the decimal field
 * and stores class, id and value in static fields, so onFocusGained can refill the view in any
 * later instance.
 */
package com.obnefen.r10k.gui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soldarel.go.R;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmValues;

public class GeniViewSetHandler extends GeniViewHandler {

	private final GuiContext gc;
	/**
	 * Values from the last send that passed validation; they start at zero.
	 */
	private static int latestDataClass;
	private static int latestDataId;
	private static long latestValue;
	
	final EditText dataClass;
	final EditText dataId;
	
	final EditText decimalVal;
	final EditText hexVal;
	final EditText binaryVal;
		
	final EditText response;

	public GeniViewSetHandler(GuiContext gc, ViewGroup rootLayout) {
		this.gc = gc;
		
		this.dataClass = (EditText) rootLayout.findViewById(R.id.geniview_set_class);
		this.dataId = (EditText) rootLayout.findViewById(R.id.geniview_set_id);
		
		decimalVal = (EditText) rootLayout.findViewById(R.id.geniview_set_decimal);
		decimalVal.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the field the user is typing in reacts. The fields set below fire their own
				// watchers, which find no focus and do nothing, so no update loop forms.
				if (decimalVal.hasFocus()){
					updateFieldsFromDecimal(s);
				}	
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});	
		
		hexVal = (EditText) rootLayout.findViewById(R.id.geniview_set_hex);
		hexVal.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (hexVal.hasFocus()){
					updateFieldsFromHex(s);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});	
		
		binaryVal = (EditText) rootLayout.findViewById(R.id.geniview_set_binary);
		binaryVal.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (binaryVal.hasFocus()){
					// Same conversion as updateFieldsFromHex, but from base 2.
					if (s.length() == 0) {
						decimalVal.setText("");
						hexVal.setText("");
						return;
					}
					
						long value = parse(s.toString(), 2);
						decimalVal.setText(""+value);
						hexVal.setText(Long.toHexString(value));	
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});	
		
		this.response = (EditText)rootLayout.findViewById(R.id.geniview_set_response);
	}
	
	/**
	 * Returns 0 for empty or unparseable text. When the class field holds a nonzero number, the
	 * value is masked: classes below 7 keep 8 bits, below 14 keep 16 bits, and others keep 32
	 * bits. For example, hex 1FF with class 2 gives 255. A non-numeric class leaves the value
	 * unmasked.
	 */
	private long parse(String str, int base) {
		if(str == null || "".equals(str)) return 0;
		try{
			long val = Long.parseLong(str, base);
			
			try{
			int DataClass = Integer.parseInt(dataClass.getText().toString());
			// Mask the value to the width of the data class
			if(DataClass != 0){
			val = val & (DataClass < 7 ? 0x000000FF :
					DataClass < 14 ? 0x0000FFFF :
						0xFFFFFFFFL);
			}
			}catch(NumberFormatException e){
				//ignore
			}
			return val;
			
		}catch(NumberFormatException e){
			return 0;
		}
			
	}
	
	@Override
	public void send() {
		if(this.dataClass.getText().toString() == null || "".equals(this.dataClass.getText().toString())){
			return;
		}
		if(this.dataId.getText().toString() == null || "".equals(this.dataId.getText().toString())){
			return;
		}
		if(this.decimalVal.getText().toString() == null || "".equals(this.decimalVal.getText().toString())){
			return;
		}
		int newDataClass;
		int newDataId;
		long newValue;
		try {
			newDataClass = Integer.parseInt(this.dataClass.getText().toString());
			newDataId = Integer.parseInt(this.dataId.getText().toString());
			// The value is taken from the decimal field as typed, without the class masking that
			// parse applies.
			newValue = Long.parseLong(this.decimalVal.getText()
					.toString());
		} catch (NumberFormatException e) {
			return;
		}
		latestDataClass = newDataClass;
		latestDataId = newDataId;
		latestValue = newValue;

		APDUBuilder setApdu = new APDUBuilder(latestDataClass, 2);

		// The id is cast to a byte, so only its low 8 bits are sent.
		setApdu.addByte((byte) latestDataId);
		setApdu.addExtendedBytes(latestValue);

		LdmRequestSet reqSet = new LdmRequestSet();
		reqSet.setGeniApdu(setApdu);
		reqSet.setNoPiggyBackPoll(true);

		gc.sendRequestSet(reqSet, new GeniViewRequestStatus(setApdu));
	}

	@Override
	public void onFocusGained() {
		this.dataClass.setText(""+latestDataClass);
		this.dataId.setText(""+latestDataId);
		this.decimalVal.setText(""+latestValue);
		// Called directly because the decimal watcher ignores changes made while that field lacks
		// focus.
		updateFieldsFromDecimal(""+latestValue);
	}
	
	@Override
	protected void processReponseApdu(LdmValues geniStorage,
			GeniAPDU requestApdu, GeniAPDU replApdu) {
		StringBuilder replText = new StringBuilder();
		if (replApdu.getAcknowledgeCode() == 0) {
			replText.append("ack: ok\n");
			
		} else {
			replText.append("nack: "
					+ getNackMessage(replApdu.getAcknowledgeCode()) + "\n");
		}
		response.setText(replText.toString());
	}


	protected void updateFieldsFromHex(CharSequence s) {
		if (s.length() == 0) {
			decimalVal.setText("");
			binaryVal.setText("");
			return;
		}
		
		long value = parse(s.toString(), 16);
		decimalVal.setText(""+value);
		binaryVal.setText(Long.toBinaryString(value));		
	}

	protected void updateFieldsFromDecimal(CharSequence s) {
		if (s.length() == 0) {
			hexVal.setText("");
			binaryVal.setText("");
			
			return;
		}
		long value = parse(s.toString(), 10);
		hexVal.setText(Long.toHexString(value));
		binaryVal.setText(Long.toBinaryString(value));

	}
}
