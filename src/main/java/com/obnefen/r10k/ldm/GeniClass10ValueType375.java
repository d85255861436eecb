/*
 * Holds one decoded class 10 record in a single shared instance. parseData reads the byte layout
 * of a Class10DataObject into fields, and the setters can replace the name and location.
 * sendValueToPump then writes those fields back into the GeniClass10ValueType found under a URI
 * and sends it in a request set. Both methods use the same fields, so parse or set the strings
 * before sending; until then the strings are null and nothing is sent.
 */
package com.obnefen.r10k.ldm;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.ldm.geni.Class10DataObject;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;

import java.util.List;

public class GeniClass10ValueType375 {

  /**
   * Created lazily by getInstance; every caller shares this instance's fields.
   */
  private static GeniClass10ValueType375 mInstance;
  private int mTimeout;
  private int mRetry;
  private int mNoSelect;
  private int mNoValue;
  private String mDeviceName;
  private String mDescription;
  private String mDeviceLocation;

  /**
   * These hold the length fields as read from the data. They can be larger than the stored string
   * lengths because zero bytes are dropped while parsing.
   */
  private int mDescSize;
  private int mLocationSize;
  private int mDeviceNameSize;

  public static GeniClass10ValueType375 getInstance() {

    if (mInstance == null) {
      mInstance = new GeniClass10ValueType375();
    }

    return mInstance;
  }

  /**
   * Layout: timeout (16), retry (8), no select (8), no value (32), then name, description and
   * location, each as a 16 bit length followed by that many characters.
   */
  public void parseData(Class10DataObject dataObject) {

    // A short or null data object stops parsing at the failing read. Fields assigned before that
    // read keep their new values; later fields keep the previous record's values.
    try {
      mTimeout = dataObject.getUINT16(0);
      mRetry = dataObject.getUINT8(2);
      mNoSelect = dataObject.getUINT8(3);
      mNoValue = dataObject.getUINT32(4);
      mDeviceNameSize = dataObject.getUINT16(8);

      StringBuilder dname = new StringBuilder();
      StringBuilder dlocation = new StringBuilder();
      StringBuilder description = new StringBuilder();

      // Each character is one byte cast to a char in 0..255. Zero bytes are skipped, so padding
      // never reaches the string.
      for (int index = 0; index < mDeviceNameSize; index++) {
        int charValue = dataObject.getUINT8(10 + index);
        char value = (char) charValue;
        if (charValue != 0) {
          dname.append(value);
        }
      }
      mDeviceName = dname.toString();
      // Name bytes start at 10, so the description length field follows them; a 4 byte name puts
      // that field at 14 and the description text at 16.
      int offset = 10 + mDeviceNameSize;
      mDescSize = dataObject.getUINT16(offset);

      offset = offset + 2;
      for (int index = 0; index < mDescSize; index++) {
        int charValue = dataObject.getUINT8(offset + index);
        char value = (char) charValue;
        if (charValue != 0) {
          description.append(value);
        }
      }
      mDescription = description.toString();
      offset = offset + mDescSize;
      mLocationSize = dataObject.getUINT16(offset);

      offset = offset + 2;
      for (int index = 0; index < mLocationSize; index++) {
        int charValue = dataObject.getUINT8(offset + index);
        char value = (char) charValue;
        if (charValue != 0) {
          dlocation.append(value);
        }
      }
      mDeviceLocation = dlocation.toString();
    } catch (NullPointerException | ArrayIndexOutOfBoundsException npe) {
      Log.e("GeniClass10ValueType375",npe.toString());
    }

  }

  public String getDeviceName() {
    return mDeviceName;
  }

  public String getDescription() {
    return mDescription;
  }

  public String getDeviceLocation() {
    return mDeviceLocation;
  }

  public int getDescSize() {
    return mDescSize;
  }

  public int getLocationSize() {
    return mLocationSize;
  }

  public int getDeviceNameSize() {
    return mDeviceNameSize;
  }

  /**
   * send selected value to pump.
   * 
   * @param context gui context
   * @param mUri uri of the class 10 value to write
   */
  public void sendValueToPump(final GuiContext context,LdmUri mUri) {

    LdmRequestSet requestSet = new LdmRequestSet();
    LdmValue measure = context.getCurrentMeasurements().getValue(mUri);
    if (measure instanceof GeniClass10ValueType) {
      GeniClass10ValueType geniClass10ValueType = (GeniClass10ValueType) measure;
      // Nothing is sent unless the value under the URI is a GeniClass10ValueType and all three
      // strings are set.
      if ((this.getDeviceName() != null) && (this.getDeviceLocation() != null)
          && (this.getDescription() != null)) {
        int DeviceNameSize = this.getDeviceName().length();
        int DescriptionSize = this.getDescription().length();
        int DeviceLocation = this.getDeviceLocation().length();
        // The 10 header bytes plus the 2 byte description and location length fields make 14; the
        // name's length field is part of the header. For name "AB", description "C" and an empty
        // location: 14 + 2 + 1 + 0 = 17, with the description length at 12, its text at 14 and the
        // location length at 15.
        int totalSize = 14 + DeviceNameSize + DescriptionSize + DeviceLocation;
        geniClass10ValueType.getDataObject().setObjectLength(totalSize);
        // Header fields go to the same offsets and widths that parseData reads them from.
        geniClass10ValueType.updateDataValueToParent(0, 0, this.getTimeout(), 16);
        geniClass10ValueType.updateDataValueToParent(2, 0, this.getRetry(), 8);
        geniClass10ValueType.updateDataValueToParent(3, 0, this.getNoSelect(), 8);
        geniClass10ValueType.updateDataValueToParent(4, 0, this.getNoValue(), 32);
        // The lengths written here are the string lengths, not the sizes read in parseData, so
        // dropped zero bytes make the record shorter.
        geniClass10ValueType.updateDataValueToParent(8, 0, DeviceNameSize, 16);
        int index = 0;
        for (index = 0; index < mDeviceName.length(); index++) {
          char currentChar = mDeviceName.charAt(index);
          geniClass10ValueType.updateCharDataValue(10 + index, currentChar, 8);
        }
        // After the loop, index equals the name length, which gives the offset of the description
        // length field.
        int offset = 10 + index;
        geniClass10ValueType.updateDataValueToParent(offset, 0, DescriptionSize, 16);
        offset += 2;
        for (index = 0; index < mDescription.length(); index++) {
          char currentChar = mDescription.charAt(index);
          geniClass10ValueType.updateCharDataValue(offset + index, currentChar, 8);
        }
        offset += DescriptionSize;
        geniClass10ValueType.updateDataValueToParent(offset, 0, DeviceLocation, 16);
        offset += 2;
        for (index = 0; index < mDeviceLocation.length(); index++) {
          char currentChar = mDeviceLocation.charAt(index);
          geniClass10ValueType.updateCharDataValue(offset + index, currentChar, 8);
        }
        requestSet.setObject(mUri, geniClass10ValueType);
        // Asks the request layer not to add a piggy-back poll to this write.
        requestSet.setNoPiggyBackPoll(true);
        // The status callbacks only log; the outcome changes no field here.
        context.sendRequestSet(requestSet, new RequestSetStatus() {

          @Override
          public void cancelled() {
            Log.e("","delivered");
          }

          @Override
          public void delivered() {
            Log.e("","delivered");
          }

          @Override
          public void rejected() {
            Log.e("","Delivered");
          }

          @Override
          public boolean handleTimeOut() {
            return false;
          }

          @Override
          public void geniReply(GeniTelegram ALARMgeniRequest, GeniTelegram ALARMgeniReply,
              LdmValues newMeasurement, boolean reject) {
            // Both telegrams are split into APDU lists only for debug logging.
            List<GeniAPDU> parseAsApduList = ALARMgeniRequest.parseAsApduList();
            List<GeniAPDU> parseAsApduList1 = ALARMgeniReply.parseAsApduList();
            android.util.Log.d("request", "ALARMgeniRequest:" + parseAsApduList);
            android.util.Log.d("replay", "ALARMgeniReply:" + parseAsApduList1);
          }
        });

      }
    }
  }

  public int getTimeout() {
    return mTimeout;
  }

  public int getRetry() {
    return mRetry;
  }

  public int getNoSelect() {
    return mNoSelect;
  }

  public int getNoValue() {
    return mNoValue;
  }

  /**
   * The next sendValueToPump uses this name. The description has no setter and keeps its parsed
   * value.
   */
  public void setDeviceName(String mDeviceName) {
    this.mDeviceName = mDeviceName;
  }

  public void setDeviceLocation(String mDeviceLocation) {
    this.mDeviceLocation = mDeviceLocation;
  }

}
