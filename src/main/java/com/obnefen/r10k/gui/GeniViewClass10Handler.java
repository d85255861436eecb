/*
 * Reads and writes GENI class 10 data objects: a get fetches an object's header and bytes and
 * shows them as an editable table, and a set writes the table's bytes back, split over several
 * telegrams. send reads ids and header values from five text boxes. Depending on the toggle, it
 * either calls readGeniClass10 with getResponse, or splits the data into telegrams for
 * sendDirectTelegrams. init creates the table cells and keeps them in two parallel lists of
 * decimal and hex EditTexts indexed by row. The toggle enables those cells, and focus listeners
 * keep each row's two cells in step. isResponseReceived is set just before a get and cleared by
 * the first accepted reply, so only a requested read rebuilds the table.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.Class10DataObject;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.util.ArrayList;
import java.util.List;

public class GeniViewClass10Handler extends GeniViewHandler {
	private static final String TAG = "GeniViewClass10Handler";
	private ViewGroup root;
	private GuiContext gc;
	private R10kToggle toggle;
	private EditText dataId, subId, type, version, length;
	/**
	 * Set by sendRequest from the boxes; initializeFromApdu parses dataIdStr and subIdStr to label
	 * the object it builds, so they hold the ids of the last send.
	 */
	private String dataIdStr = "", subIdStr = "", versionStr = "", lengthStr = "", typeStr = "";
	/**
	 * Parallel lists with one entry per table row, the same index in both; they stay null until
	 * the first successful read builds the table.
	 */
	private List<EditText> byteArrayListDecimalEditText, byteArrayListHexEditText;
	/**
	 * The watcher currently attached to the focused hex or decimal cell; it is removed and nulled
	 * when that cell loses focus, so at most one of each is active.
	 */
	private TextWatcher hexWatcher, decimalWatcher;
	public GeniViewClass10Handler(GuiContext gc, ViewGroup root) {
		this.root = root;
		this.gc = gc;
		this.toggle = (R10kToggle) root.findViewById(R.id.geniview_class_ten_toggle_get_or_set);
		this.dataId = (EditText) root.findViewById(R.id.geniview_class_ten_dataid);
		this.subId = (EditText) root.findViewById(R.id.geniview_class_ten_subid);
		this.type = (EditText) root.findViewById(R.id.geniview_class_ten_type);
		this.version = (EditText) root.findViewById(R.id.geniview_class_ten_version);
		this.length = (EditText) root.findViewById(R.id.geniview_class_ten_length);
		this.dataId.setText("0");
		this.subId.setText("0");
		this.type.setText("1");
		this.version.setText("1");
		this.length.setText("1");
		this.toggle.setOnCheckedChangeListener(new R10kToggle.R10kToggleCheckedListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// Checked means set mode, and the byte cells can be edited only then.
				enableOrdisableEdittext(isChecked);
			}
			
		});
		
	}

	
	private void enableOrdisableEdittext(boolean enable) {
		// Before any read has built the table the lists are null, and the toggle changes nothing.
		if (byteArrayListDecimalEditText != null && byteArrayListHexEditText != null && byteArrayListDecimalEditText.size() > 0) {
			for (int i = 0; i < byteArrayListDecimalEditText.size(); i++) {
				byteArrayListDecimalEditText.get(i).setEnabled(enable);
				byteArrayListHexEditText.get(i).setEnabled(enable);
			}
		}
	}

	/**
	 * Guards getResponse: true only between issuing a get and handling its first reply.
	 */
	private boolean isResponseReceived = false;
	@Override
	public void send() {
		sendRequest(root);
	}

	private void sendRequest(ViewGroup root) {
		boolean allOk = true;
		dataIdStr = ((EditText) root.findViewById(R.id.geniview_class_ten_dataid)).getText().toString();
		subIdStr = ((EditText) root.findViewById(R.id.geniview_class_ten_subid)).getText().toString();
		versionStr = ((EditText) root.findViewById(R.id.geniview_class_ten_version)).getText().toString();
		typeStr = ((EditText) root.findViewById(R.id.geniview_class_ten_type)).getText().toString();
		lengthStr = ((EditText) root.findViewById(R.id.geniview_class_ten_length)).getText().toString();

		if (dataIdStr == null || "".equals(dataIdStr)) {
			allOk = false;
		}
		if (allOk && (subIdStr == null || "".equals(subIdStr))) {
			allOk = false;
		}
		if (allOk && (versionStr == null || "".equals(versionStr))) {
			allOk = false;
		}
		if (allOk && (typeStr == null || "".equals(typeStr))) {
			allOk = false;
		}
		if (allOk && "".equals(lengthStr)) {
			allOk = false;
		}
		
		if (allOk) {
			// Non-numeric text in any box stops the send here.
			int length, geniDataId, type, version, subId;
			try {
				length = Integer.parseInt(lengthStr);
				geniDataId = Integer.parseInt(dataIdStr);
				type = Integer.parseInt(typeStr);
				version = Integer.parseInt(versionStr);
				subId = Integer.parseInt(subIdStr);
			} catch (NumberFormatException e) {
				Log.e(TAG,"Exception:::"+e);
				return;
			}
			// Data id 0 with sub id 0 is silently refused for both get and set.
			if (geniDataId == 0 && subId == 0) {
				return;
			}
			if (toggle.isChecked()) {
				createSetRequest(geniDataId, subId, type, version, length);
			} else {
				// Must be set before the request goes out, or getResponse would drop the reply.
				isResponseReceived = true;
				createGetRequest(geniDataId, subId);
			}
		}
	}

	/**
	 * Builds every telegram for one class 10 write before sending any, so a failure while building
	 * sends nothing and shows "Write failed". The first telegram carries the object header plus up
	 * to 46 data bytes. Each later telegram carries the data id, its own sub id and up to 52 more
	 * bytes. writeIndex tracks how many object bytes have been placed.
	 */
	private void createSetRequestClass10(int dataId, int subId, int objType, int objVersion, int objLength, byte[] objectData) {
		 try {
	            // figure out how many telegrams we are going to send to the device
	            List<GeniTelegram> telegramList = new ArrayList<GeniTelegram>();
	            int objectLength = objLength;
	            int maxApduDataLength = 46;		//Class 10 First telegram max data length
	            int maxNextApduDataLength = 52;  //Class 10 From second telegram  max data length
	            // The first telegram holds up to 46 bytes and each later one up to 52. For example,
	            // 100 bytes gives 46 + 52 + 2, so 3 telegrams.
	            int telegramCount = (objectLength > 0) ? 1 : 0;
	            if( objectLength > maxApduDataLength ) {
	                // Ceiling division of the bytes left after the first telegram; for 98 bytes,
	                // (98 - 46 + 51) / 52 = 1, so 2 telegrams holding 46 + 52.
	                telegramCount += (objectLength - maxApduDataLength + maxNextApduDataLength - 1) / maxNextApduDataLength;
	            }
	            int writeIndex=0;
	            for (int telegramIndex = 0; telegramIndex < telegramCount; telegramIndex++) {
	                // Addressed to the current device's handle, or to 32 when no device is
	                // selected.
	                byte broadcastByte = (gc.hasCurrentDevice()) ? ((GeniDevice) gc.getCurrentDevice()).getAddress().getDeviceHandle() : (byte) 32;
	                if(telegramIndex==0)
	                {
	                	int lengthOnApDu = (objectLength > maxApduDataLength) ? maxApduDataLength : objectLength;
	                	 // Initialize the apdu data array
		                int currentApduDataLength = lengthOnApDu + 1 +6 +2; // data length + data id + 6 header bytes + 2 sub id bytes
		                // Layout: byte 0 data id, bytes 1-2 sub id high then low, 3-4 type, 5
		                // version, 6-8 a 24-bit length, then data from byte 9. The length field
		                // always carries the whole object length, not this telegram's share.
		                byte[] apduData = new byte[currentApduDataLength];
		                apduData[0] = (byte) dataId;
		                apduData[1] = (byte) (subId>>8);
		                apduData[2] = (byte) subId;
		                apduData[3] = (byte)(objType>>8); //Class 10 Type
		                apduData[4] = (byte)objType; //Class 10 Type
		                apduData[5] = (byte) objVersion; //Class 10 Version
		                apduData[6] = (byte)(objectLength>>16); //Class 10 Length
		                apduData[7] = (byte)(objectLength>>8); //Class 10 Length
		                apduData[8] = (byte)objectLength;//Class 10 Length

		                // With no table, objectData is null and the first telegram's data bytes
		                // stay zero.
		                if (objectData != null) {
		                	try {
		                		// If the copy is out of range, arraycopy throws and the whole
		                		// write is abandoned.
		                		System.arraycopy(objectData, writeIndex, apduData, 9, lengthOnApDu);
		                	} catch (Exception e) {
		                		Log.e(TAG,"Exception:::::"+e);
		                		throw e;
		                	}
		                }

		                // Initialize new ProtocolDataUnit
		                GeniBuilder newProtocolDataUnit
		                        = new GeniBuilder((byte) 39, (byte) 0xF8, broadcastByte);
		                // Sent as class 10, with 2 as the second argument.
		                newProtocolDataUnit.addAPDU(10, 2, apduData);
		                telegramList.add(newProtocolDataUnit.close().asTelegram());
		                //Next telegram subId
		                subId++;
		                writeIndex = lengthOnApDu;
	                }
	                else
	                {
	                	// Remaining bytes, capped at 52 per telegram.
	                	int lengthOnApDu = objectLength - writeIndex;
	                	if (lengthOnApDu > maxNextApduDataLength) {
	                		lengthOnApDu = maxNextApduDataLength;
	                	}
		                int currentApduDataLength = lengthOnApDu + 1 +2; // data length + data id + 2 sub id bytes
		                byte[] apduData = new byte[currentApduDataLength];
		                apduData[0] = (byte) dataId;
		                apduData[1] = (byte) (subId>>8);
		                apduData[2] = (byte) subId;

		                GeniBuilder newProtocolDataUnit
		                        = new GeniBuilder((byte) 39, (byte) 0xF8, broadcastByte);
		                // An exception here reaches the outer catch, which logs it and shows an
		                // error, and none of the telegrams are sent.
		                System.arraycopy(objectData, writeIndex, apduData, 3, lengthOnApDu);
		                newProtocolDataUnit.addAPDU(10, 2, apduData);
		                telegramList.add(newProtocolDataUnit.close().asTelegram());

		                //Increment	sub-id by 1
		                subId++;
		                writeIndex += lengthOnApDu;
	                }
	            }
				// After the loop subId is one past the last one used; Class10StatusHandler passes
				// it on as the count to setResponse, which ignores it. The success toast is shown
				// as soon as the telegrams are handed over, before any reply arrives.
				gc.sendDirectTelegrams(telegramList, new Class10StatusHandler(setResponse, subId), 1000);
				gc.showSuccessToast();
				
	        } catch (Exception e) {
				Log.e(TAG,"Exception in splitClass10Telegrams:::::"+e.getMessage());
				showWriteError();
				} 
	}
	

	/**
	 * The object length comes from the length box, not from the table size. If it exceeds the
	 * table, an array copy throws and the write fails. If it is smaller, only the first objLength
	 * bytes are sent. A table with any empty or non-numeric cell makes
	 * getObjectDataBytesFromString return null, which stops here with an error.
	 */
	private void createSetRequest(final int dataId, final int subId, final int objType, final int objVersion, final int objLength) {
		 try {
				byte[] objectData=getObjectDataBytesFromString();
				if (objectData == null && byteArrayListDecimalEditText != null && byteArrayListDecimalEditText.size() > 0) {
					showWriteError();
					return;
				}
				createSetRequestClass10(dataId, subId, objType, objVersion, objLength,objectData);
		    } catch (Exception e) {
		    	throw new RuntimeException(e);
		 } 
	}

	private void showWriteError() {
		// Toasts are shown through runOnUiThread so this can be called from any thread.
		gc.runOnUiThread(new Runnable() {
			@Override public void run() {
				Toast.makeText(root.getContext(), "Write failed", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void createGetRequest(final int dataId, final int subId) {
		gc.runOnUiThread(new Runnable() {
			@Override public void run() {
				gc.readGeniClass10(dataId, subId, getResponse);
			}
		});
	}

	private LdmGeniTelegramResponse getResponse = new LdmGeniTelegramResponse() {

		@Override
		public void onGeniAPDUResponse(List<GeniAPDU> request, List<GeniAPDU> reply, int count) {
			// Replies that arrive when no get is pending, or that have no request APDUs, are
			// dropped.
			if (!isResponseReceived || request == null || request.size() <= 0) {
				
				return;
			}
			
			// Cleared first, so a second reply to the same get is ignored.
			isResponseReceived = false;
			
			// Only the first reply APDU is read; a nack leaves the current table unchanged.
			GeniAPDU replyApdu = reply.get(0);
			if (replyApdu.getAcknowledgeCode() == 0) {
				initializeFromApdu(replyApdu);
			}
		
		}
		
	};
	
	
	/**
	 * Write replies end here and are only logged by Class10StatusHandler.
	 */
	private LdmGeniTelegramResponse setResponse = new LdmGeniTelegramResponse() {
		@Override
		public void onGeniAPDUResponse(List<GeniAPDU> request, List<GeniAPDU> reply, int count) {
		}
	};
	
	
	/**
	 * Status callbacks for a class 10 write; they only log, except geniReply. geniReply parses the
	 * request and reply telegrams into APDU lists and checks that their counts match. It then
	 * forwards both lists with the stored sub id as the count, and returns null. telegramTimedOut
	 * returns false.
	 */
	private class Class10StatusHandler implements LdmRequestSetStatusHandler {
		String TAG="Class10StatusHandler";
		private LdmGeniTelegramResponse response;
		private int subId;
		
		public Class10StatusHandler(LdmGeniTelegramResponse response, int subId) {
			this.response = response;
			this.subId=subId;
		}

		@Override
		public void requestCompleted() {
			Log.d(TAG,"requestCompleted");
		}

		@Override
		public void requestTimedOut() {
			Log.d(TAG,"requestTimedOut");
		}

		@Override
		public void telegramRejected(GeniTelegram request, GeniTelegram reply) {
			Log.d(TAG,"telegramRejected");
		}

		@Override
		public boolean telegramTimedOut(GeniTelegram request) {
			Log.d(TAG,"telegramTimedOut");
			return false;
		}

		@Override
		public GeniTelegram geniReply(GeniTelegram geniRequest, GeniTelegram geniReply, LdmValues values, boolean acknowledged) {
			android.util.Log.i(TAG, "geniReply:" +acknowledged);
			android.util.Log.i(TAG, "request:" +geniRequest);
			android.util.Log.i(TAG, "geniReply:" +geniReply);
			android.util.Log.i(TAG, "everythingOkay:" +acknowledged);
			
			List<GeniAPDU> geniRequests = geniRequest.parseAsApduList();
			List<GeniAPDU> geniReplys = geniReply.parseAsApduList();
			android.util.Log.e(TAG, "ALARMgeniRequest:" +geniRequests);
			android.util.Log.e(TAG, "ALARMgeniReply:" +geniReplys);

			if (geniRequests.size() != geniReplys.size()) {
				// A reply with a different APDU count than its request is treated as a mismatched
				// reply and stops processing with an exception.
				throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
			}

			response.onGeniAPDUResponse(geniRequests, geniReplys, this.subId);
			
			return null;
		}
		
	};
	
	@Override
	protected void processReponseApdu(LdmValues measures, GeniAPDU request, GeniAPDU reply) {
	}
	
	/**
	 * Reply data layout: bytes 1-2 type high then low, byte 3 version, bytes 4-6 a 24-bit length,
	 * object bytes from byte 7. For example, bytes 1-6 of 00 01 01 00 00 05 give type 1, version 1
	 * and length 5.
	 */
	public void initializeFromApdu(GeniAPDU reply) {
		int type =reply.getDataByte(1) & 0xFF;
		type<<=8;
		type+=reply.getDataByte(2) & 0xFF;

		int version =reply.getDataByte(3) & 0xFF;

		int objectLength =reply.getDataByte(4) & 0xFF;
		objectLength<<=8;
		objectLength+=reply.getDataByte(5) & 0xFF;
		objectLength<<=8;
		objectLength+=reply.getDataByte(6) & 0xFF;

        // Version 0 with a zero length or zero type counts as no object; nothing is shown and the
        // old table stays.
        if(version == 0 && (objectLength == 0 || type == 0)) {
        	return;
        }
        
		// The object is labelled with the ids typed at send time, not ids read from the reply.
		int dataId=Integer.parseInt(dataIdStr);
		int subId=Integer.parseInt(subIdStr);
        Class10DataObject dataObject = new Class10DataObject(dataId,subId);
        dataObject.setObjectLength(objectLength);
        dataObject.setObjectVersion(version);
        dataObject.setObjectType(type);
        byte[] dataBytes=dataObject.getObjectDataBytes();
        
        // Object bytes are copied from reply byte 7 on; if the reply or the buffer is shorter than
        // objectLength, the first failing copy ends the loop and later bytes are left unfilled.
        for(int i=0;i<objectLength;i++)
        {
        	try {
    			dataBytes[i]=reply.getDataByte(i+7);
            } catch(Exception e) {
				Log.e(TAG,"Exception"+e);
				break;
    		}
        }

		init(root,dataBytes,dataObject);
	}
	


	/**
	 * Runs on the UI thread through gc. It writes the header values into their boxes, then
	 * replaces the table with one row per byte: a disabled index cell, a decimal cell and a hex
	 * cell. The two editable cells are tagged with the row index so the focus listeners can find
	 * their list entries. The cells end up disabled whatever the toggle shows, until the toggle
	 * changes again.
	 */
	public void init(final View root,final byte[] dataBytes,final Class10DataObject dataObject) {
		if(root==null || dataObject==null || dataBytes==null)
			return;
		final Context context =root.getContext();
        gc.runOnUiThread(() -> {
			TableLayout linearContent =(TableLayout)root.findViewById(R.id.geni_data_table);
			int configVesion=dataObject.getObjectVersion();
			int configlength=dataObject.getObjectLength();
			int configtype=dataObject.getObjectType();

			((EditText)root.findViewById(R.id.geniview_class_ten_version)).setText(""+configVesion);
			((EditText)root.findViewById(R.id.geniview_class_ten_type)).setText(""+configtype);
			((EditText)root.findViewById(R.id.geniview_class_ten_length)).setText(""+configlength);

			linearContent.removeAllViews();
			byteArrayListDecimalEditText = new ArrayList<EditText>();
			byteArrayListHexEditText = new ArrayList<EditText>();

			for(int i=0;i<dataBytes.length;i++)
			{
				TableRow tr= new TableRow(context);

				EditText indexEt = new EditText(context);
				indexEt.setText(""+i);
				indexEt.setTextColor(Color.BLACK);
				indexEt.setGravity(Gravity.CENTER);
				indexEt.setBackground(ContextCompat.getDrawable(context, R.drawable.cellborder));
				indexEt.setEnabled(false);
				indexEt.setPadding(5, 5, 5, 5);
				tr.addView(indexEt);

				EditText decimalBytesEt = new EditText(context);
				// %02X prints a byte as unsigned, so byte -16 gives "F0", which parses to 240.
				String hexString=String.format("%02X",dataBytes[i]);
				int decimalValue=Integer.parseInt(hexString,16);
				decimalBytesEt.setText(""+decimalValue);
				decimalBytesEt.setTextColor(Color.BLACK);
				decimalBytesEt.setGravity(Gravity.CENTER);
				decimalBytesEt.setBackground(ContextCompat.getDrawable(context, R.drawable.cellborder));
				decimalBytesEt.setTag(i);
				decimalBytesEt.setPadding(5, 5, 5, 5);
				decimalBytesEt.setSelectAllOnFocus(true);
				decimalBytesEt.setInputType(InputType.TYPE_CLASS_NUMBER);
				decimalBytesEt.setOnFocusChangeListener(editText1Listener);
				byteArrayListDecimalEditText.add(decimalBytesEt);
				tr.addView(decimalBytesEt);

				EditText hexBytesEt = new EditText(context);
				try {
					// Shown with a 0x prefix, for example byte 10 as 0x0A.
					hexBytesEt.setText(String.format("0x%02X", dataBytes[i]));
				} catch (Exception e) {
					hexBytesEt.setText("");
				}
				hexBytesEt.setSelectAllOnFocus(true);
				hexBytesEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				hexBytesEt.setTextColor(Color.BLACK);
				hexBytesEt.setGravity(Gravity.CENTER);
				hexBytesEt.setBackground(ContextCompat.getDrawable(context, R.drawable.cellborder));
				hexBytesEt.setTag(i);
				hexBytesEt.setPadding(5, 5, 5, 5);
				hexBytesEt.setOnFocusChangeListener(editText2Listener);
				byteArrayListHexEditText.add(hexBytesEt);
				tr.addView(hexBytesEt);

				linearContent.addView(tr);
			}
			enableOrdisableEdittext(false);
			gc.showSuccessToast();
		});

	}

	@Override
	public void onFocusGained() {

	}

	/**
	 * Hex-cell focus listener: gaining focus attaches a watcher to that cell that rewrites the
	 * same row's decimal cell, and losing focus removes it.
	 */
	private View.OnFocusChangeListener editText2Listener= new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (hexWatcher != null) {
						((EditText) v).removeTextChangedListener(hexWatcher);
						hexWatcher = null;
					}
					return;
				}
				// Row index stored by init through setTag.
				final int position=(int)v.getTag();
				if (byteArrayListHexEditText!=null && byteArrayListHexEditText.size()>0) {
					byteArrayListHexEditText.get(position).addTextChangedListener(hexWatcher = new TextWatcher() {
						public void afterTextChanged(Editable s) {
						}
						public void beforeTextChanged(CharSequence siC,
													  int start, int removeCount, int afterTC) {
						}
						public void onTextChanged(CharSequence s,
												  int start, int before, int count) {

							// Reacts only while this cell has focus, so text set by the other
							// column's watcher does not echo back.
							if (byteArrayListHexEditText.get(position).hasFocus()) {

								if (s.length()==0)         // if no input
									byteArrayListDecimalEditText.get(position).setText("");
								else try {
									// A leading 0x is dropped, so 1F and 0x1F both parse here. Other
									// text throws, is only logged, and leaves the decimal cell
									// unchanged.
									byteArrayListDecimalEditText.get(position).setText("" + Integer.parseInt(s.toString().replaceFirst("^0[xX]", ""), 16));
								} catch (Exception e) {
									Log.e(TAG,"Exception::::::"+e);
								}
							}
						}
					});
				}
			}
	        };

	/**
	 * Decimal-cell focus listener, the mirror of the hex one: while a decimal cell has focus, its
	 * text is converted to hex for the same row.
	 */
	private View.OnFocusChangeListener editText1Listener= new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				if (decimalWatcher != null) {
					((EditText) v).removeTextChangedListener(decimalWatcher);
					decimalWatcher = null;
				}
				return;
			}
			final int position=(int)v.getTag();
			if (byteArrayListDecimalEditText!=null && byteArrayListDecimalEditText.size()>0) {

						byteArrayListDecimalEditText.get(position).addTextChangedListener(decimalWatcher = new TextWatcher() {
							public void afterTextChanged(Editable s) {
							}

							public void beforeTextChanged(CharSequence s,
														  int start, int count, int after) {
							}

							public void onTextChanged(CharSequence s,
													  int start, int before, int count) {

								if (byteArrayListDecimalEditText.get(position).hasFocus()) {

									if (s.length()==0)        // if no input
										byteArrayListHexEditText.get(position).setText("");
									else try {
										// Written as uppercase hex without a 0x prefix and with no
										// range check, so 255 gives FF and 300 gives 12C.
										String hexValue= Long.toHexString(Long.valueOf(s.toString()));
										byteArrayListHexEditText.get(position).setText(hexValue.toUpperCase());
									} catch (Exception e) {
										Log.e(TAG,"Exception::::::"+e);
									}
								}
							}
						});
					}
				}
			};

	/**
	 * Builds the object bytes from the decimal column only, keeping the low 8 bits of each value,
	 * so 300 becomes 44. Returns null when no table exists or when any cell is empty or not a
	 * number.
	 */
	private byte[] getObjectDataBytesFromString() {
		try {
			if(byteArrayListDecimalEditText!=null && byteArrayListDecimalEditText.size()>0)
			{
				byte[] dataBytes=new byte[byteArrayListDecimalEditText.size()];
				for(int i=0;i<byteArrayListDecimalEditText.size();i++)
				{
					dataBytes[i]		=(byte)(Integer.parseInt(byteArrayListDecimalEditText.get(i).getText().toString()) &0xFF);
				}
				return dataBytes;
			}
		} catch (Exception e) {
			Log.e(TAG,"Exception:::"+e);
		}
		return  null;
	}


}
