/*
 * Maps one field device between raw bus data and logical LDM values, in both directions. Incoming
 * replies stored in a GeniDeviceState are turned into measures by looking up every logical mapping
 * registered for an address, choosing an info unit and branching on the data class. Each measure
 * goes into the caller's batch and into currentMeasures. Outgoing LdmRequestSets become SET
 * payloads and GET/INFO requests, which a GeniTgmBuilder packs into telegrams. A per-model
 * workarounds object is installed during construction and is consulted before and after mapping,
 * on polling, on each received telegram and when the initial poll completes.
 */
package com.obnefen.r10k.ldm.geni;

import android.os.SystemClock;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBigDataInfo;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.geni.GeniTelegramLimits;
import com.obnefen.r10k.geni.GeniTgmBuilder;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueAddress;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.devs.GeniDeviceModelWorkarounds;
import com.obnefen.r10k.ldm.geni.dongle.GeniBusDongle;
import com.obnefen.r10k.ldm.impl.BitMathUtils;
import com.obnefen.r10k.ldm.impl.LdmValueBase;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;
import com.obnefen.r10k.ldm.impl.expr.EvalContext;
import com.obnefen.r10k.ldm.impl.expr.LdmExpression;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One device on the bus, identified by its address; equality and hashing use only that address, so
 * two instances for the same address are interchangeable as map keys.
 */
public class GeniDevice implements LdmDevice {

    private static final String LOG = "GeniDevice";

    private static final boolean TRACE_MAKING_MEASURES = false;

    /**
     * Shared empty payload used for COMMAND requests in mapRequestIntoBytes; it is a single
     * instance, so nothing may write into it.
     */
    private static final byte[] NO_BYTES = new byte[0];

    /**
     * Sole basis of hashCode/equals; its device handle also picks the radio telegram limits and is
     * placed into every telegram this device builds.
     */
    private final GeniDeviceAddress deviceAddress;

    /**
     * Raw unit bytes; wherever they are used as numbers they are masked with 0xFF, so for example
     * (byte) 0xC8 is looked up as 200 rather than -56.
     */
    private final byte unit_familiy;
    private final byte unit_type;
    private final byte unit_version;

    /**
     * Holds raw bytes, class 7 strings, info units and info-okay flags; the measure-making
     * methods, makeEvalContext and copyCurrentByteState read it.
     */
    private final GeniDeviceState deviceState = new GeniDeviceState();

    private final GeniDeviceReplayLog replayLog = new GeniDeviceReplayLog();

    /**
     * Obtained from GeniLogicalMappingRegistry.getInstance keyed on the three unit bytes; resolves
     * uris to value addresses and addresses back to their list of mappings.
     */
    private final GeniLogicalMappingRegistry registry;

    private GeniTelegramLimits telegramLimits;

    /**
     * Set by installDeviceHacks during construction. Most callers test it for null, but
     * mapReqestSetToTelegrams requires it to be non-null.
     */
    private GeniDeviceModelWorkarounds workarounds;

    /**
     * Last option value seen for CONTROLMODE; it stays null until the first measure that carries
     * an option value arrives.
     */
    private LdmOptionValue controlModeValue;
    /**
     * elapsedRealtime of the last notifyStateUpdated call; 0 means nothing has been heard yet.
     */
    private long latestTelegramReceivedAt = 0;

    /**
     * Accumulates the latest measure per value across all updates, whereas the newMeasures passed
     * to the mapping methods hold only one batch.
     */
    private final LdmValues currentMeasures = new LdmValuesImpl();
    /**
     * Replaced by a new unmodifiable list on every add, so a list already handed out never changes
     * under its reader.
     */
    private List<LdmDevice> associatedDevices = Collections.emptyList();

    public GeniDevice(
            GeniDeviceAddress deviceAddress,
            byte unit_familiy, byte unit_type, byte unit_version) {
        // Order matters here: the registry must exist before markStaticInfoAsOkay scans it, and
        // selectLimits reads the unit fields rather than its arguments, so those fields are
        // assigned first.
        this.deviceAddress = deviceAddress;
        registry = GeniLogicalMappingRegistry.getInstance(unit_familiy & 0xFF, unit_type & 0xFF, unit_version & 0xFF);
        this.unit_familiy = unit_familiy;
        this.unit_type = unit_type;
        this.unit_version = unit_version;
        // The radio flag is true only when the device handle is above 1: handle 2 gets radio
        // limits, handle 1 does not.
        this.telegramLimits = selectLimits(deviceAddress.getDeviceHandle() > 1, unit_familiy, unit_type);
        markStaticInfoAsOkay();
        installDeviceHacks();
    }

    /**
     * Returns the info unit stored for the address, or whatever deviceState gives when none is
     * stored.
     */
    public GeniInfoUnit getInfo(GeniValueAddress gva) {
        return deviceState.getInfo(gva);
    }

    public void addInfoMapping(GeniValueAddress gva, GeniInfoUnit info) {
        deviceState.addInfoMapping(gva, info);
    }

    /**
     * Adds info uri mapping to the deviceState InfoMap
     */
    public void addBigDataInfoMapping(GeniValueAddress gva, GeniBigDataInfo info) {
        deviceState.addBigDataInfoMapping(gva, info);
    }

    /**
     * Marks the address so that mapReqestSetToTelegrams0 skips its INFO request unless an info
     * unit is already known.
     */
    public void markInfoOkay(GeniValueAddress gva) {
        deviceState.markInfoOkay(gva);
    }

    public boolean isInfoOkay(GeniValueAddress gva) {
        return deviceState.isInfoOkay(gva);
    }

    /**
     * Resolves each uri through the registry and has deviceState flush its info for that address,
     * so that info can be fetched again; an unmapped uri hands a null address on.
     */
    public void flushInfoMapping(LdmUri... uris) {
        for (LdmUri uri : uris) {
            final GeniValueAddress gva = registry.get(uri);
            Log.d(LOG, "flushInfoMapping: " + uri + " - " + gva);
            deviceState.flushInfoMapping(gva);
        }
    }

    public LdmValues getCurrentMeasures() {
        return currentMeasures;
    }

    /**
     * Called with each new batch. The first CONTROLMODE option seen is only recorded. A later,
     * different option (for example A then B) flushes the info for SYS_REF and REF_ACT and
     * schedules a single poll of both through the manager's poll table; an unchanged option (A
     * then A) does nothing. A batch without CONTROLMODE, or without an option value for it,
     * returns at once.
     */
    public void inspectNewMeasures(GeniDeviceManager<?, ?> devMan, LdmValues newMeasures) {
        //Check for control mode change..

        final LdmMeasure controlMode = newMeasures.getMeasure(LdmUris.CONTROLMODE);
        if (controlMode == null) return;
        if (controlMode.getLdmOptionValue() == null) return;
        if (controlModeValue == null) {
            controlModeValue = controlMode.getLdmOptionValue();
        } else if (!controlMode.getLdmOptionValue().equals(controlModeValue)) {
            controlModeValue = controlMode.getLdmOptionValue();
            final LdmUri[] fetchAgain = {LdmUris.SYS_REF, LdmUris.REF_ACT};
            flushInfoMapping(fetchAgain);
            final LdmValueGroup ldmValueGroup = new LdmValueGroupImpl();
            ldmValueGroup.addChildren(fetchAgain);
            devMan.getPollTable().pollOnce(this, ldmValueGroup, null);
        }
    }

    /**
     * For every GeniValue key whose address is not yet info-okay: static info marks the address
     * okay at once. Otherwise all mappings at the address are scanned, and the address is marked
     * okay only when every GeniValue there has an expression or options. A single plain mapping
     * (no expression, no options) leaves the address unmarked.
     */
    private void markStaticInfoAsOkay() {
        final Map<LdmUri, LdmNode> completeRegistry = registry.getCompleteRegistry();
        for (Map.Entry<LdmUri, LdmNode> entry : completeRegistry.entrySet()) {
            final LdmUri k = entry.getKey();
            if (k instanceof GeniValue) {
                final GeniValue gv = (GeniValue) k;
                final GeniValueAddress gva = registry.get(k);
                if (gva != null && !deviceState.isInfoOkay(gva)) {
                    //First try. StaticInfo for GV:
                    if (gv.getStaticInfo() != null) {
                        Log.d("markStaticInfoAsOkay", "true for gva due to static info: " + gva);
                        deviceState.markStaticInfoOkay(gva);
                        continue; //ALL DONE.
                    }
                    //Now we have to check global mapping list:
                    boolean canDoWithoutAnyInfo = false;
                    // registry.get(gva) lists every logical value sharing this address, including
                    // values other than the current key.
                    for (LdmValueBase vb : registry.get(gva)) {
                        if (vb instanceof GeniValue) {
                            final GeniValue gv1 = (GeniValue) vb;
                            if (gv1.getLdmExpression() == null && gv1.getOptions().isEmpty()) {
                                canDoWithoutAnyInfo = true;
                                break;
                            }
                        }
                    }
                    if (!canDoWithoutAnyInfo) {
                        Log.d("markStaticInfoAsOkay", "true for gva due to options/expr: " + gva);
                        deviceState.markStaticInfoOkay(gva);
                    }
                }
            }
        }
    }

    /**
     * Builds the limits from the radio flag and from the family and type held in fields, each
     * masked to 0..255.
     */
    private GeniTelegramLimits selectLimits(boolean radio, byte unitFamily, byte unitType) {
        return new GeniTelegramLimits(radio, unit_familiy & 0xFF, unit_type & 0xFF);
    }

    public GeniDeviceAddress getAddress() {
        return deviceAddress;
    }

    /**
     * Returns null when the address has no mappings; every caller in this class tests for that.
     */
    public List<LdmValueBase> getLogicalMappings(GeniValueAddress gva) {
        return getGeniLogicalMappingRegistry().get(gva);
    }

    public GeniLogicalMappingRegistry getGeniLogicalMappingRegistry() {
        return registry;
    }

    /**
     * Consistent with equals: both depend only on deviceAddress.
     */
    public final int hashCode() {
        return deviceAddress.hashCode();
    }

    /**
     * The final modifier and the exact class check keep subclasses from ever comparing equal. Two
     * distinct devices with null addresses compare false.
     */
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        GeniDevice other = (GeniDevice) o;
        if (deviceAddress == null && other.deviceAddress != null)
            return false;
        else return deviceAddress != null ? deviceAddress.equals(other.deviceAddress) : false;
    }

    public byte getUnit_type() {
        return unit_type;
    }

    public byte getUnit_familiy() {
        return unit_familiy;
    }

    public byte getUnit_version() {
        return unit_version;
    }

    public GeniValueAddress getGeniValueAddress(int dataClass, byte dataId) {
        return getGeniLogicalMappingRegistry().getGeniValueAddress(dataClass, dataId);
    }

    public GeniDeviceState getDeviceState() {
        return deviceState;
    }

    public GeniTelegramLimits getTelegramLimits() {
        return telegramLimits;
    }

    /**
     * Uses the monotonic clock, so changes to wall-clock time do not distort
     * getMillisSinceLastHeardFrom.
     */
    public void notifyStateUpdated() {
        this.latestTelegramReceivedAt = SystemClock.elapsedRealtime();
    }

    /**
     * Returns Long.MAX_VALUE before any telegram, so an unknown device counts as the stalest.
     * Example: recorded at 10000 and now 12500 gives 2500.
     */
    public long getMillisSinceLastHeardFrom() {
        if (latestTelegramReceivedAt == 0) {
            return Long.MAX_VALUE;
        } else {
            return SystemClock.elapsedRealtime() - latestTelegramReceivedAt;
        }
    }

    /**
     * Lets expressions read other values from the given state rather than from this device's
     * field. Class 7 yields the string, classes below 7 yield the unsigned byte as an Integer
     * (0xFE gives 254), and higher classes yield the stored long.
     */
    public static EvalContext makeEvalContext(final GeniDeviceState deviceState) {
        return new EvalContext() {
            public Object getValue(LdmValueAddress vp) {
                GeniValueAddress gva = (GeniValueAddress) vp;
                if (gva.dataClass == 7) {
                    return deviceState.getClass7String(gva.dataId);
                } else if (gva.dataClass < 7) {
                    return deviceState.getByte(gva) & 0xFF;
                } else {
                    return deviceState.getLong(gva);
                }
            }
        };
    }

    /**
     * Builds measures for every mapping at one polled address. The info unit is chosen in this
     * order: static info, then the state's info, then an unscaled fallback (VI_0 for a plain
     * value, VI_1 when an expression or options exist). The data class then selects string,
     * wide-integer or 8-bit handling. A failure in one mapping is logged and skipped; the other
     * mappings at the address still run.
     */
    void makeMeasuresFromDeviceStateSingleAddress(GeniDeviceState newState, GeniValueAddress singleByteAddress,
                                                  LdmValues newMeasures) {
        final List<LdmValueBase> vbases = getLogicalMappings(singleByteAddress);
        if (vbases == null) {
            return;
        }
        // The byte at the polled address itself: the first byte for classes 0-7, and ignored for
        // wider classes, which read their long from the state.
        byte replyOfRequest = newState.getByte(singleByteAddress);
        for (LdmValueBase vbase : vbases) {
            // Workarounds may suppress individual mappings for this device model.
            if (workarounds != null && workarounds.skipMappingOfUri(vbase)) {
                Log.d(LOG, "skipMappingOfUri for " + vbase);
                continue;
            }

            final GeniMeasure measure;
            try {
                final GeniValue gv = vbase instanceof GeniValue ? (GeniValue) vbase : null;
                // A GeniValue's own address may be a multi-id address spanning further bytes;
                // other mappings use the polled address.
                final GeniValueAddress gva = vbase instanceof GeniValue ? ((GeniValue) vbase).getValueAddress()
                        : singleByteAddress;

                final byte dataClass = gva.getDataClass();

                final LdmExpression expr = gv.getLdmExpression();

                GeniInfoUnit gi = gv.getStaticInfo();
                if (gi == null) {
                    gi = newState.getInfo(gva);
                    if (gi == null) {
                        // No info known: fall back to unscaled info.
                        if (expr == null && gv.getOptions().isEmpty()) {
                            gi = GeniInfoUnit.UNSCALED_VI_0;
                        } else {
                            gi = GeniInfoUnit.UNSCALED_VI_1;
                        }
                    }
                }

                // Class 7 strings are looked up by data id. An expression may return a String,
                // which keeps the info unit, or a Number, which becomes an integer measure without
                // info.
                if (dataClass == 7) {
                    String str = newState.getClass7String(gva.getDataId());
                    if (expr != null) {
                        Object evalObj = expr.evalChain(str, makeEvalContext(newState));
                        if (evalObj instanceof String) {
                            measure = new GeniMeasureString(this, gv, gi, (String) evalObj);
                        } else {
                            measure = new GeniMeasureInteger(this, gv, ((Number) evalObj).longValue());
                        }
                    } else {
                        measure = new GeniMeasureString(this, gv, gi, str);
                    }
                } else if (dataClass > 7) {
                    // Classes 11-13 use 0xFFFF as "no data", the other wide classes 0xFFFFFFFF.
                    long dataClassResult = getAllReplyBytesAsLong(gva, (byte) 0);
                    // Wide classes compare against a no-data sentinel only when the info is not
                    // VI. Class 12 reading 0xFFFF gives NoData, while class 8 reading 0xFFFF is
                    // kept as 65535 because its sentinel is 0xFFFFFFFF.
                    long noDataValue = 0xFFFFFFFFL;
                    byte classById = gva.getDataClass();
                    if (11 <= classById && classById <= 13) {
                        noDataValue = 0xFFFFL;
                    }
                    if (!gi.isVi() && dataClassResult == noDataValue) {
                        measure = new GeniMeasureNoData(this, gv, gi);
                    } else if (expr != null) {
                        // The expression gets the raw long; the result keeps the static info if
                        // there is one, otherwise it carries no info unit.
                        final Number evalObj = (Number) expr.evalChain(
                                new Long(dataClassResult), makeEvalContext(newState));
                        GeniInfoUnit vi = gv.getStaticInfo();
                        if (vi != null) {
                            measure = new GeniMeasureInteger(this, gv, vi, evalObj.longValue());
                        } else {
                            measure = new GeniMeasureInteger(this, gv, evalObj.longValue());
                        }
                    } else {
                        measure = new GeniMeasureInteger(this, gv, gi, dataClassResult);
                    }

                    // classes 0-7.

                } else if (!gi.isVi() && replyOfRequest == (byte) 0xFF) {
                    // No data.
                    measure = new GeniMeasureNoData(this, gv, gi);
                } else if (expr != null) {
                    // For classes 0-7 the expression input is all bytes of the address combined
                    // into one unsigned long, not just the polled byte.
                    final Number evalObj = (Number) expr.evalChain(
                            getAllReplyBytesAsLong(gva, replyOfRequest),
                            makeEvalContext(newState));
                    GeniInfoUnit vi = gv.getStaticInfo();
                    if (vi != null) {
                        measure = new GeniMeasureInteger(this, gv, vi, evalObj.longValue());
                    } else {
                        measure = new GeniMeasureInteger(this, gv, evalObj.longValue());
                    }
                } else if (gi == GeniInfoUnit.BCD) {
                    // a special mode to interpret the bits as if they were BCD.
                    long value = BitMathUtils.toLongBCD(getAllReplyBytes(gva, replyOfRequest));
                    // The BCD info unit converts the combined bytes with BitMathUtils.toLongBCD
                    // instead of reading them as plain binary.
                    measure = new GeniMeasureInteger(this, gv, gi, value);
                } else if (gi == GeniInfoUnit.STRING) {
                    // The STRING info unit passes the raw byte array, starting with the polled
                    // byte, to the string measure.
                    measure = new GeniMeasureString(this, gv, gi, getAllReplyBytes(gva, replyOfRequest));
                } else {
                    // Default path: unsigned combination of the bytes. For a single address, a
                    // reply of (byte) 0xC8 gives 200.
                    long value = getAllReplyBytesAsLong(gva, replyOfRequest);
                    measure = new GeniMeasureInteger(this, gv, gi, value);
                }

                // Keyed by the GeniValue, so a later batch for the same value replaces the earlier
                // entry in currentMeasures.
                newMeasures.put(gv, measure);
                currentMeasures.put(gv, measure);
            } catch (Exception e) {
                // Catches any exception from this mapping so the remaining mappings at the address
                // are still processed.
                Log.e("makeMeasures", "Failed to map data for " + vbase, e);
            }
        }
    }

    /**
     * Same per-mapping procedure as makeMeasuresFromDeviceStateSingleAddress (info selection,
     * class branching, writing to both maps), but it also logs every measure it produces, and it
     * is public.
     */
    public void makeMeasuresFromDeviceSingleAddress(GeniDeviceState newState, GeniValueAddress singleByteAddress,
                                                    LdmValues newMeasures) {
        final List<LdmValueBase> vbases = getLogicalMappings(singleByteAddress);
        if (vbases == null) {
            return;
        }
        byte replyOfRequest = newState.getByte(singleByteAddress);
        for (LdmValueBase vbase : vbases) {
            if (workarounds != null && workarounds.skipMappingOfUri(vbase)) {
                Log.d(LOG, "skipMappingOfUri for " + vbase);
                continue;
            }

            final GeniMeasure measure;
            try {
                final GeniValue gv = vbase instanceof GeniValue ? (GeniValue) vbase : null;
                final GeniValueAddress gva = vbase instanceof GeniValue ? ((GeniValue) vbase).getValueAddress()
                        : singleByteAddress;

                final byte dataClass = gva.getDataClass();

                final LdmExpression expr = gv.getLdmExpression();

                GeniInfoUnit gi = gv.getStaticInfo();
                if (gi == null) {
                    gi = newState.getInfo(gva);
                    if (gi == null) {
                        // No info known: fall back to unscaled info.
                        if (expr == null && gv.getOptions().isEmpty()) {
                            gi = GeniInfoUnit.UNSCALED_VI_0;
                        } else {
                            gi = GeniInfoUnit.UNSCALED_VI_1;
                        }
                    }
                }

                if (dataClass == 7) {
                    String str = newState.getClass7String(gva.getDataId());
                    if (expr != null) {
                        Object evalObj = expr.evalChain(str, makeEvalContext(newState));
                        if (evalObj instanceof String) {
                            measure = new GeniMeasureString(this, gv, gi, (String) evalObj);
                        } else {
                            measure = new GeniMeasureInteger(this, gv, ((Number) evalObj).longValue());
                        }
                    } else {
                        measure = new GeniMeasureString(this, gv, gi, str);
                    }
                } else if (dataClass > 7) {
                    // Classes 11-13 use 0xFFFF as "no data", the other wide classes 0xFFFFFFFF.
                    long dataClassResult = getAllReplyBytesAsLong(gva, (byte) 0);
                    long noDataValue = 0xFFFFFFFFL;
                    byte classById = gva.getDataClass();
                    if (11 <= classById && classById <= 13) {
                        noDataValue = 0xFFFFL;
                    }
                    if (!gi.isVi() && dataClassResult == noDataValue) {
                        measure = new GeniMeasureNoData(this, gv, gi);
                    } else if (expr != null) {
                        final Number evalObj = (Number) expr.evalChain(
                                new Long(dataClassResult), makeEvalContext(newState));
                        GeniInfoUnit vi = gv.getStaticInfo();
                        if (vi != null) {
                            measure = new GeniMeasureInteger(this, gv, vi, evalObj.longValue());
                        } else {
                            measure = new GeniMeasureInteger(this, gv, evalObj.longValue());
                        }
                    } else {
                        measure = new GeniMeasureInteger(this, gv, gi, dataClassResult);
                    }

                    // classes 0-7.

                } else if (!gi.isVi() && replyOfRequest == (byte) 0xFF) {
                    // No data.
                    measure = new GeniMeasureNoData(this, gv, gi);
                } else if (expr != null) {
                    final Number evalObj = (Number) expr.evalChain(
                            getAllReplyBytesAsLong(gva, replyOfRequest),
                            makeEvalContext(newState));
                    GeniInfoUnit vi = gv.getStaticInfo();
                    if (vi != null) {
                        measure = new GeniMeasureInteger(this, gv, vi, evalObj.longValue());
                    } else {
                        measure = new GeniMeasureInteger(this, gv, evalObj.longValue());
                    }
                } else if (gi == GeniInfoUnit.BCD) {
                    // a special mode to interpret the bits as if they were BCD.
                    long value = BitMathUtils.toLongBCD(getAllReplyBytes(gva, replyOfRequest));
                    measure = new GeniMeasureInteger(this, gv, gi, value);
                } else if (gi == GeniInfoUnit.STRING) {
                    measure = new GeniMeasureString(this, gv, gi, getAllReplyBytes(gva, replyOfRequest));
                } else {
                    long value = getAllReplyBytesAsLong(gva, replyOfRequest);
                    measure = new GeniMeasureInteger(this, gv, gi, value);
                }

                newMeasures.put(gv, measure);
                // Debug log of each mapping together with the measure produced for it.
                Log.d("size ", "result size geniMapping:::" + gv.toString() + " geniMeasure::" + measure.toString());
                currentMeasures.put(gv, measure);
            } catch (Exception e) {
                Log.e("makeMeasures", "Failed to map data for " + vbase, e);
            }
        }
    }

    /**
     * @param replyOfRequest The reply byte of the data id. Note that this possibly is not used if we have a
     *                       multi-byte data address.
     */
    private long getAllReplyBytesAsLong(GeniValueAddress singleByteAddress, byte replyOfRequest) {
        // Combines the bytes of an address into one unsigned value. Multi-id addresses in classes
        // 11-13 shift 16 bits per further id, first id highest: 0x0001 followed by 0x0002 gives
        // 0x00010002 (65538). Other wide multi-id classes throw. Narrow multi-id addresses go
        // through getAllReplyBytes and BitMathUtils.toLong. A single wide address returns the
        // state long, and a single narrow address returns the reply byte masked to 0..255.
        final byte dataClass = singleByteAddress.getDataClass();
        if (singleByteAddress instanceof GeniValueAddressMultiDataIds) {
            byte[] moreBytes = ((GeniValueAddressMultiDataIds) singleByteAddress).getFurtherBytes();
            if (dataClass > 7) {
                long value;
                if (11 <= dataClass && dataClass <= 13) {
                    // Only the low 16 bits of each stored long are kept before shifting, so a
                    // wider stored value cannot spill into the previous id's bits.
                    value = 0xFFFF & deviceState.getLong(singleByteAddress);
                    for (byte b : moreBytes) {
                        value = (value << 16) | (0xFFFF & deviceState.getLong(new GeniValueAddress(
                                dataClass, b)));
                    }
                } else {
                    throw new IllegalArgumentException("getAllReplyBytesAsLong does not handle class="
                            + dataClass);
                }
                return value;
            } else {
                return BitMathUtils.toLong(getAllReplyBytes(singleByteAddress, replyOfRequest));
            }
        } else {
            if (dataClass > 7) {
                return deviceState.getLong(singleByteAddress);
            } else {
                return 0xFF & replyOfRequest;
            }
        }
    }

    /**
     * @param replyOfRequest The reply byte of the data id. Note that this possibly is not used if we have a
     *                       multi-byte data address.
     */
    private byte[] getAllReplyBytes(GeniValueAddress singleByteAddress, byte replyOfRequest) {
        // Builds the byte array for an 8-bit address: element 0 is the reply byte, followed by the
        // state bytes of the further ids in order. Further ids [0x11, 0x12] give a 3-byte array.
        // Wide classes throw in both branches.
        final byte dataClass = singleByteAddress.getDataClass();
        byte[] byteValue = null;
        if (singleByteAddress instanceof GeniValueAddressMultiDataIds) {
            byte[] moreBytes = ((GeniValueAddressMultiDataIds) singleByteAddress).getFurtherBytes();

            byteValue = new byte[1 + moreBytes.length];
            byteValue[0] = replyOfRequest;

            if (dataClass > 7) {
                throw new IllegalArgumentException("getAllReplyBytes only for 8-bit classes.");
            }
            int ofs = 0;
            for (byte b : moreBytes) {
                ofs++;
                byteValue[ofs] = deviceState.getByte(dataClass, b);
            }
        } else {
            if (dataClass > 7) {
                throw new IllegalArgumentException("getAllReplyBytes only for 8-bit classes.");
            }
            byteValue = new byte[1];
            byteValue[0] = replyOfRequest;
        }
        return byteValue;
    }

    /**
     * Reads only the first APDU of the telegram: byte 0 is the class id and bytes 1-2 form a
     * big-endian data id, so 0x01, 0x2C gives 300. The stored data object for that pair supplies
     * the sub-id for the class 10 address. GeniClass10Factory interprets each GeniValue mapping,
     * and null results are skipped.
     */
    void makeClass10Measure(GeniTelegram geniTelegram, LdmValues newMeasures) {
        final GeniAPDU apdu = geniTelegram.parseAsApduList().get(0);
        final int classId = apdu.getDataByte(0) & 0xFF;
        final int dataId = ((apdu.getDataByte(1) & 0xFF) << 8) | (apdu.getDataByte(2) & 0xFF);
        final Class10DataObject dataObj = deviceState.findClass10DataObject(classId, dataId);
        // It is legal for the get not to return anything.
        if (dataObj == null) {
            return;
        }
        final GeniValueAddress gva = new GeniValueAddressClass10(
                (byte) 10, (byte) classId, dataObj.getSubId());
        final List<LdmValueBase> vbases = getLogicalMappings(gva);

        if (vbases == null) {
            return;
        }
        for (final LdmValueBase vb : vbases) {
            if (vb == null || !(vb instanceof GeniValue)) {
                continue;
            }
            final LdmValue measure = GeniClass10Factory.interpret(this, (GeniValue) vb, dataObj);
            if (measure != null) {
                newMeasures.put(vb, measure);
                currentMeasures.put(vb, measure);
            }
        }
    }

    /**
     * Verbose-level logging for tracing how measures are made.
     */
    static void traceMakingMeasures(String msg) {
        Log.v(LOG, msg);
    }

    /**
     * Logs the unit bytes with the offending class and id, then hands them to the registry's
     * markIllegalDataId.
     */
    public void markIllegalDataId(int dataClass, int dataId) {
        Log.e("MappingError", "Remove from mappping for device " + unit_familiy + "-" + unit_type + "-" + unit_version
                + ": " + dataClass + "/" + dataId);
        registry.markIllegalDataId(dataClass, dataId);
    }

    /**
     * Wraps the mapping with the workaround hooks. The after-hook receives the produced mutable
     * list and may change it before it is returned. This path requires workarounds to be non-null.
     */
    public List<GeniTelegram> mapReqestSetToTelegrams(final LdmRequestSet ldmRequestSet) {
        // Workarounds get a chance to act before and after mapping.
        final GeniDeviceModelWorkarounds workarounds = getWorkarounds();
        workarounds.sendRequestSetBeforeMapping(this, ldmRequestSet);
        List<GeniTelegram> tgms = mapReqestSetToTelegrams0(ldmRequestSet);
        workarounds.sendRequestSetAfterMapping(this, ldmRequestSet, tgms);
        return tgms;
    }

    /**
     * Builds telegrams in a fixed order. SET payloads are computed first and appended to the
     * builder, and class 10 SETs also get their own telegrams. Custom APDUs and polls follow in
     * to-do order, then GET and INFO requests. The result lists class 10 SET telegrams, then the
     * builder's telegrams, then this device's workaround telegrams.
     */
    private List<GeniTelegram> mapReqestSetToTelegrams0(final LdmRequestSet ldmRequestSet) {
        final Map<GeniDevice, List<GeniTelegram>> workaroundTelegrams =
                new HashMap<GeniDevice, List<GeniTelegram>>();

        final GeniLogicalMappingRegistry geniMapping = getGeniLogicalMappingRegistry();

        // SET
        final Map<GeniValueAddress, byte[]> setUAs = mapRequestIntoBytes(ldmRequestSet);

        // The global BLE connection flag selects the first builder argument; the class 10 SET
        // telegrams below use the same choice.
        final GeniTgmBuilder geniTgmBuilder;
        // if connection mode is BLE
        if (R10KApplication.bleConnectionStatus == true)
            geniTgmBuilder = new GeniTgmBuilder((byte) -8, getAddress()
                    .getDeviceHandle(),
                    getTelegramLimits());
        else
            geniTgmBuilder = new GeniTgmBuilder((byte) 1, getAddress()
                    .getDeviceHandle(),
                    getTelegramLimits());
        final GeniDeviceModelWorkarounds workarounds = getWorkarounds();
        // Lets the model workaround adjust the builder before anything is appended.
        if (workarounds != null) {
            workarounds.configureGeniTgmBuilder(geniTgmBuilder);
        }

        geniTgmBuilder.appendSetApdus(setUAs);

        // class 10 set:
        List<GeniTelegram> telegramsClass10 = new ArrayList<GeniTelegram>();

        // Each class 10 entry produces its own telegrams, carrying the sub-id, type, version,
        // payload length and payload.
        for (Map.Entry<GeniValueAddress, byte[]> e : setUAs.entrySet()) {
            final GeniValueAddress gva = e.getKey();
            if (gva.dataClass != 10)
                continue;
            final GeniValueAddressClass10 gvac10 = (GeniValueAddressClass10) gva;
            final int dataObjSubId = gvac10.getFirstSubId();
            // if connection mode is BLE
            if (R10KApplication.bleConnectionStatus == true)
                //To add data Object version along with the subscription byte
                telegramsClass10.addAll(geniTgmBuilder.createSetRequestClass10((byte) -8,
                        getAddress().getDeviceHandle(), gvac10.dataId, dataObjSubId, gvac10.getTypeValue(), gvac10.getVersionValue(), e
                                .getValue().length, e.getValue()));
            else
                //To add data Object version along with the subscription byte
                telegramsClass10.addAll(geniTgmBuilder.createSetRequestClass10((byte) 1,
                        getAddress().getDeviceHandle(), gvac10.dataId, dataObjSubId, gvac10.getTypeValue(), gvac10.getVersionValue(), e
                                .getValue().length, e.getValue()));
        }

        // POLL

        // 1 Poll UA
        final List<GeniValueAddress> pollUAs = new ArrayList<GeniValueAddress>();
        // 2 Poll Info
        final List<GeniValueAddress> pollInfos = new ArrayList<GeniValueAddress>();

        // APDUBuilder and GeniAPDU entries are appended unchanged, LdmValueGroup children are
        // polled, and all other entries (such as the uris handled by mapRequestIntoBytes) are
        // ignored here.
        for (Object todo : ldmRequestSet.getToDoList()) {
            if (todo instanceof APDUBuilder) {
                geniTgmBuilder.appendCustomApdu((APDUBuilder) todo);
                continue;
            }
            if (todo instanceof GeniAPDU) {
                geniTgmBuilder.appendCustomApdu((GeniAPDU) todo);
                continue;
            }

            if (!(todo instanceof LdmValueGroup))
                continue;

            final LdmValueGroup lvg = (LdmValueGroup) todo;

            for (LdmUri ldmUri : lvg.getChildren()) {
                // A workaround that takes over a uri adds its own telegrams to workaroundTelegrams
                // and suppresses the normal poll.
                if (handlePollWorkaround(ldmUri, workaroundTelegrams)) {
                    Log.d(LOG, "did workaround for " + ldmUri);
                    continue;
                }

                final GeniValueAddress gva = geniMapping.get(ldmUri);
                // Unmapped uris and class 3 addresses produce no request.
                if (gva == null || gva.getDataClass() == 3) {
                    // No mappings does not pose a problem.
                    continue;
                }

                // Normal, class 0-7, or class 8.
                if (gva.getDataClass() != 10) {
                    pollUAs.add(gva);
                    // INFO is requested unless the address is marked okay and has no known info. A
                    // statically okay address without info is therefore skipped, while one whose
                    // info is already known is asked again.
                    if (!isInfoOkay(gva) || getInfo(gva) != null) {
                        pollInfos.add(gva);
                    }
                    continue;
                }

                // Class 10: values computed by an expression are not polled directly.
                GeniClass10ValueType gcvt = new GeniClass10ValueType(this, ldmUri);
                // Class 10 values defined by an expression are not polled directly.
                if (gcvt.getExpression() != null) {
                    continue;
                }
                android.util.Log.d(LOG, "Poll for " + ldmUri + " to gva=" + gva + " Class10");

                pollUAs.add(gva);
                if (!isInfoOkay(gva) || getInfo(gva) != null) {
                    pollInfos.add(gva);
                }
            }
        }
        // GET requests are appended before INFO requests.
        geniTgmBuilder.appendGetApdus(pollUAs);
        geniTgmBuilder.appendInfoApdus(pollInfos);

        List<GeniTelegram> allTgms = new ArrayList<GeniTelegram>();
        allTgms.addAll(telegramsClass10);
        List<GeniTelegram> telegrams = geniTgmBuilder.getTelegrams();
        if (telegrams != null && telegrams.size() > 0) {
            allTgms.addAll(telegrams);
        }
        // Only telegrams stored under this device (matched by address equality) are sent; entries
        // under other keys are not added here.
        List<GeniTelegram> tgmsWorkarounds = workaroundTelegrams.get(this);
        if (tgmsWorkarounds != null && tgmsWorkarounds.size() > 0) {
            allTgms.addAll(tgmsWorkarounds);
        }
        return allTgms;
    }

    /**
     * Converts each LdmUri in the to-do list into a payload keyed by value address; an unmapped
     * uri throws. COMMAND gives an empty payload. UNDEFINED gives all-0xFF bytes, but only for
     * non-VI info and lengths 1, 2 or 4. Class 7 gives UTF-8 bytes and class 10 gives
     * writeAsBytes. Anything else is read-modify-write on the current state bytes, so several uris
     * on one address merge into a single array.
     */
    private Map<GeniValueAddress, byte[]> mapRequestIntoBytes(LdmRequestSet ldmRequestSet) {

        final Map<GeniValueAddress, byte[]> resultUaSet = new HashMap<GeniValueAddress, byte[]>();

        GeniLogicalMappingRegistry geniMapping = getGeniLogicalMappingRegistry();
        final Map<LdmUri, Object> parMap = ldmRequestSet.getParameterMap();
        for (Object todo : ldmRequestSet.getToDoList()) {
            // The value of the parameter, or COMMAND or UNDEFINED.
            Object o = parMap.get(todo);
            if (todo instanceof LdmUri) {
                LdmUri uri = (LdmUri) todo;

                GeniValueAddress gva = geniMapping.get(uri);
                if (gva == null) {
                    throw new IllegalArgumentException(
                            "uri " + uri.getUri()
                                    + " does not have a mapping");
                }
                if (o == LdmRequestSet.COMMAND) {
                    resultUaSet.put(gva, NO_BYTES);
                    continue;
                } else if (o == LdmRequestSet.UNDEFINED) {
                    // UNDEFINED needs known, non-VI info. Without info, or with VI info, it throws
                    // instead of sending 0xFF.
                    GeniInfoUnit gi = getInfo(gva);
                    if (gi == null || gi.isVi()) {
                        throw new IllegalArgumentException("uri " + uri.getUri()
                                + " does not have a mapping for UNDEFINED at gva="
                                + gva);
                    }
                    // Example: a 2-byte address gets {0xFF, 0xFF}; a 3-byte address throws.
                    if (gva.getByteLength() == 1) {
                        resultUaSet.put(gva, new byte[]{(byte) 0xFF});
                    } else if (gva.getByteLength() == 2) {
                        resultUaSet.put(gva, new byte[]{(byte) 0xFF, (byte) 0xFF});
                    } else if (gva.getByteLength() == 4) {
                        resultUaSet.put(gva, new byte[]{(byte) 0xFF, (byte) 0xFF,
                                (byte) 0xFF, (byte) 0xFF});
                    } else {
                        throw new IllegalArgumentException("uri " + uri.getUri()
                                + " does not have a known value for UNDEFINED at gva="
                                + gva);
                    }
                    continue;
                } else if (gva.getDataClass() == 7) {
                    if (!(o instanceof String))
                        throw new IllegalArgumentException("Tried to send a value of class "
                                + o.getClass().getName() + " as class 7.");
                    String str = (String) o;
                    try {
                        // UTF-8 is a charset every Java platform must support, so the catch does
                        // not fire.
                        resultUaSet.put(gva, str.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // Will never happen.
                    }
                } else if (gva instanceof GeniValueAddressClass10) {
                    // A null payload from writeAsBytes leaves the address out of the SET map, with
                    // a warning.
                    final GeniClass10Value value = (GeniClass10Value) o;
                    final byte[] data = value.writeAsBytes();
                    if (data != null) {
                        resultUaSet.put(gva, data);
                    } else {
                        Log.w(LOG, "Trying to set value at " + gva + " but mapping got null as data to set. Not setting...");
                    }
                } else {
                    // Reuses an array already created for this address, so a second uri on the
                    // same address edits the same bytes instead of starting again from the state.
                    byte[] byteSET = resultUaSet.get(gva);
                    // Start from the bytes currently held in the device state.
                    if (byteSET == null) {
                        byteSET = copyCurrentByteState(this, gva);
                        resultUaSet.put(gva, byteSET);
                    }

                    List<LdmValueBase> vbases = getLogicalMappings(gva);
                    for (LdmValueBase vbase : vbases) {
                        // Only the first mapping equal to the uri is encoded.
                        if (uri.equals(vbase)) {

                            GeniInfoUnit ginfo = null;
                            if (vbase instanceof GeniValue)
                                ginfo = ((GeniValue) vbase).getStaticInfo();
                            if (ginfo == null) {
                                ginfo = getInfo(gva);
                            }
                            int unsignedClass = gva.getDataClass() & 0xFF;
                            // For an expression, the value is first encoded into a temporary
                            // buffer of the address length; the inverse expression chain then
                            // writes it into byteSET.
                            if (vbase.getLdmExpression() != null) {
                                byte[] tempbytes = new byte[gva.getByteLength()];
                                mapIntoBytes(o, vbase, ginfo != null ? ginfo : GeniInfoUnit.UNSCALED_VI_1, tempbytes,
                                        unsignedClass);
                                vbase.getLdmExpression()
                                        .evalInverseChain(tempbytes, byteSET);
                            } else {
                                if (ginfo != null) {
                                    mapIntoBytes(o, vbase, ginfo, byteSET, unsignedClass);
                                } else {
                                    // Missing info falls back to unscaled VI_1 rather than failing
                                    // the request.
                                    Log.w(LOG, "Trying to set value at " + gva + " but info is missing. Using default unscaled info!");
                                    mapIntoBytes(o, vbase, GeniInfoUnit.UNSCALED_VI_1, byteSET, unsignedClass);
                                }
                            }
                            // One round is ok to find the right mapping.
                            break;
                        }
                    }
                }
            }
        }
        return resultUaSet;
    }

    /**
     * An option must belong to the node's options, and its numeric value is then encoded as a
     * Long. A Double is scaled through the info unit. A Long is written raw via BitMathUtils. Any
     * other type, such as an Integer or a String, throws IllegalStateException.
     */
    private void mapIntoBytes(Object o, LdmValueBase vb, GeniInfoUnit ginfo,
                              byte[] byteSET, int unsignedClass) {
        if (o instanceof LdmOptionValue) {
            LdmOptionValue ov = (LdmOptionValue) o;
            if (!vb.getOptions().contains(ov)) {
                throw new IllegalStateException("Tried to set ov=" + ov + " on node=" + vb);
            }
            mapIntoBytes((long) ov.getValue(), vb, ginfo, byteSET, unsignedClass);
        } else if (o instanceof Double) {
            ginfo.makeBytesFromScaled((Double) o, byteSET, unsignedClass);
        } else if (o instanceof Long) {
            BitMathUtils.toBytes((Long) o, byteSET);
        } else {
            throw new IllegalStateException("unhandled " + o);
        }
    }

    /**
     * Allocates a fresh array of the address length and fills it from the given device's state, so
     * changes to the result stay out of the state until the SET is sent.
     */
    private byte[] copyCurrentByteState(GeniDevice geniDevice,
                                        GeniValueAddress gva) {
        byte[] byteSET;
        final GeniDeviceState devstate = geniDevice.getDeviceState();
        byteSET = new byte[gva.getByteLength()];
        devstate.getBytes(gva, byteSET);
        return byteSET;
    }

    /**
     * Accessor for the replay log created with the device.
     */
    public GeniDeviceReplayLog getReplayLog() {
        return replayLog;
    }

    /**
     * Called from the constructor; under Java rules, an override in a subclass runs before that
     * subclass's own fields are initialized. The factory receives currentMeasures directly.
     */
    protected void installDeviceHacks() {
        setWorkarounds(GeniDeviceModelWorkarounds.create(this, currentMeasures));
    }

    /**
     * Does nothing when no workarounds are installed.
     */
    void configureGeniBusDongle(GeniBusDongle<GeniDeviceAddress, GeniDevice> dongle) {
        if (workarounds != null) {
            workarounds.configureGeniBusDongle(dongle);
        }
    }

    GeniDeviceModelWorkarounds getWorkarounds() {
        return workarounds;
    }

    void setWorkarounds(GeniDeviceModelWorkarounds workarounds) {
        this.workarounds = workarounds;
    }

    /**
     * The workaround receives both this batch and the accumulated measures; its exceptions are
     * logged and swallowed so reply handling continues.
     */
    void receivedTelegram(GeniTelegram request, GeniTelegram reply, LdmValues newMeasures) {
        if (workarounds != null) {
            // Both the new measures and the current measures are passed on to the workarounds.
            try {
                workarounds.receivedTelegram(this, request, reply, newMeasures, getCurrentMeasures());
            } catch (Exception e) {
                Log.e(LOG, "Workaround failed, ignoring", e);
            }
        }
    }

    /**
     * Returns true only when a workaround took over polling of the uri.
     */
    boolean handlePollWorkaround(LdmUri ldmUri, Map<GeniDevice, List<GeniTelegram>> workaroundTelegrams) {
        if (workarounds != null) {
            return workarounds.handlePollWorkaround(this, ldmUri, workaroundTelegrams);
        } else {
            return false;
        }
    }

    /**
     * Copy-on-write: lists handed out earlier keep their old contents.
     */
    void addAssociatedDevice(GeniDevice ad) {
        ArrayList<LdmDevice> al = new ArrayList<LdmDevice>(associatedDevices);
        al.add(ad);
        associatedDevices = Collections.unmodifiableList(al);
    }

    @Override
    public List<LdmDevice> getAssociatedDevices() {
        return associatedDevices;
    }

    /**
     * Called when the initial poll of the device has completed.
     *
     * @return LdmValues to update with.
     */
    public LdmValues onPollCompleted() {
        // Values returned by the workaround are merged into currentMeasures and also returned. The
        // result is null when there are no workarounds or the workaround returns nothing.
        if (workarounds != null) {
            LdmValues updateWith = workarounds.onInitialPollCompleted(this, getCurrentMeasures());
            if (updateWith != null) {
                getCurrentMeasures().putAll(updateWith);
            }
            return updateWith;
        } else {
            return null;
        }
    }

}
