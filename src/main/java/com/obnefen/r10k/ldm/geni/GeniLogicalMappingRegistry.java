/*
 * Builds per-device lookup tables that link logical nodes to GENI data addresses in both
 * directions, from one CSV mapping resource parsed for a given family, type and version.
 * getInstance searches a small static list of registries keyed by those three values masked to 8
 * bits. On a miss it evicts and clears the oldest entry once the cap set by
 * setApplicationMemoryClass is reached. The constructor parses the CSV, fills the URI map, parses
 * expressions, widens the addresses of values whose expressions read other addresses, and then
 * registers each GeniValue. markIllegalDataId and registerNode later edit the live maps.
 */
package com.obnefen.r10k.ldm.geni;

import android.os.SystemClock;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.exception.UnknownDeviceException;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.ldm.LdmCommand;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmRegistry;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValueAddress;
import com.obnefen.r10k.ldm.impl.LdmExpressionParser;
import com.obnefen.r10k.ldm.impl.LdmValueBase;
import com.obnefen.r10k.ldm.impl.LogicalMappingDeviceDescription;
import com.obnefen.r10k.ldm.impl.LogicalMappingParser;
import com.obnefen.r10k.ldm.impl.LogicalMappingParserCSV;
import com.obnefen.r10k.ldm.impl.expr.LdmExpression;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GeniLogicalMappingRegistry implements
		LdmRegistry<LdmValueBase, LdmValueAddress> {
	private static final String LOG = "GeniRegistry";
	private static final LdmExpressionParser LDM_EXPRESSION_PARSER=new LdmExpressionParser();
	/**
	 * Cache cap, which stays 1 until setApplicationMemoryClass sets another value.
	 */
	private static int maxCachedElements=1;
	/**
	 * Kept in insertion order, so index 0 is the oldest; a cache hit does not reorder it.
	 */
	private static List<GeniLogicalMappingRegistry> instance_cache=new ArrayList<GeniLogicalMappingRegistry>();
	/**
	 * One address may be shared by several values, so each address keeps a list of them.
	 */
	private final Map<LdmValueAddress, List<LdmValueBase>> registry = new HashMap<LdmValueAddress, List<LdmValueBase>>();
	private final Map<LdmNode, GeniValueAddress> logicalRegistry = new HashMap<LdmNode, GeniValueAddress>();
	/**
	 * Each entry stores the node as both key and value, so any equal LdmUri finds the node.
	 */
	private final Map<LdmUri, LdmNode> uri2Node = new HashMap<LdmUri, LdmNode>();
	private final int unit_family;
	private final int unit_type;
	private final int unit_version;

	static{
		// Registers parsers for the "GCID" and "DCD" id prefixes when the class loads, before any
		// instance parses the CSV.
		LogicalMappingParser.registerMappingParser("GCID", new GeniMappingParser());
		LogicalMappingParser.registerMappingParser("DCD", new DCDMappingParser());
	}
	/**
	 * For example 16 gives 1, 20 gives 2 and 32 gives 5. A lower cap does not shrink the cache at
	 * once; each later miss evicts only one entry.
	 */
	public static void setApplicationMemoryClass(int memoryClass){
		if(memoryClass<=16){
			maxCachedElements=1;
		}else if(memoryClass<=24){
			maxCachedElements=2;
		}else{
			maxCachedElements=5;
		}
	}
	/**
	 * Synchronized because it reads and edits the shared static cache. Returns null when building
	 * a new registry fails.
	 */
	public static synchronized GeniLogicalMappingRegistry getInstance(int unit_family, int unit_type,
			int unit_version) {
		Log.v(LOG, "Requesting registry instance for device"
				+ " with family=" + unit_family + " type=" + unit_type
				+ " version=" + unit_version);
		GeniLogicalMappingRegistry instance=null;
		//try to find the instance in the cache. If not there, parse the file and store the result in the cache
		for(GeniLogicalMappingRegistry e: instance_cache) 
		{
			// The stored fields are masked, so the arguments are masked too; a family of 0x101
			// matches an entry built with 1.
			if(e.unit_family==(unit_family & 0xFF)
				&&e.unit_type ==(unit_type & 0xFF)
				&&e.unit_version ==(unit_version & 0xFF))
			{
				instance=e;
				break;
			}
		}
		if(instance==null){
			try {
				// Eviction runs before the new registry is built, so a failed build still leaves
				// the cache one entry shorter.
				if(instance_cache.size()>=maxCachedElements){
					GeniLogicalMappingRegistry  old=instance_cache.remove(0);
					// recycle empties the evicted registry's maps, so a caller still holding it
					// gets null or empty lookups.
					old.recycle();
				}
				instance= new GeniLogicalMappingRegistry(unit_family,unit_type,unit_version);
				instance_cache.add(instance);
			} catch (Exception e) {
				// Any failure, including the UnknownDeviceException for a missing resource, is
				// logged and leaves instance null.
				Log.e(LOG, e.getMessage(), e);
			} 
		}
		return instance;
	}
	public GeniLogicalMappingRegistry(int unit_family, int unit_type,
			int unit_version) throws IOException {
		this.unit_family = unit_family & 0xFF;
		this.unit_type = unit_type & 0xFF;
		this.unit_version = unit_version & 0xFF;
		LogicalMappingDeviceDescription dataModel = parseCSVMappingfile();
		
		
		for (LdmNode node : dataModel.getValues()) {
			uri2Node.put(node, node);
		}

		Map<LdmNode, String> expressions = dataModel.getExpressions();

		// Expressions are parsed before the loop below, which reads each value's expression
		// through getLdmExpression.
		LDM_EXPRESSION_PARSER.parseAll(expressions);

		for (LdmNode wn : expressions.keySet()) {
			if (wn instanceof GeniValue) {
				GeniValue gv = (GeniValue) wn;
				LdmExpression ldmExpression = gv.getLdmExpression();
				if (ldmExpression != null) {
					Collection<LdmValueAddress> addresses = new HashSet<LdmValueAddress>();
					// Collects the addresses the expression reads besides its own; the HashSet
					// drops duplicates.
					ldmExpression.readsAdditionalAddresses(addresses);
					if(!addresses.isEmpty()){
						GeniValueAddress va=gv.getValueAddress();
						// An address that already has several ids gets the extra ones added. A
						// plain address is replaced by a multi-id address with the same class and
						// id and no extras, which is then extended.
						if(va instanceof GeniValueAddressMultiDataIds){
							((GeniValueAddressMultiDataIds) va).addPollExtraBytesFrom(addresses);
						}else{
							GeniValueAddressMultiDataIds mva=new GeniValueAddressMultiDataIds(va.getDataClass(), va.getDataId(), new byte[0] );
							mva.addPollExtraBytesFrom(addresses);
							gv.setGeniValueAddress(mva);
						}
					}
				}
			}
		}

		// Registration runs after the address swap, so both maps are keyed by each value's final
		// address.
		registerallGeniValues(dataModel.getValues());

	}
	
	/**
	 * Empties all three maps; the instance stays usable but finds nothing.
	 */
	private void recycle(){
		registry.clear();
		logicalRegistry.clear();
		uri2Node.clear();
	}
	
	private LogicalMappingDeviceDescription parseCSVMappingfile()
			throws IOException {
		 // One file serves every device; the parser is given family, type and version to pick the
		 // rows.
		 String mappingfile="AllLogicalMappings.csv";
		
		 //Make sure the file exists
		String resource = "/csv/"+mappingfile;
		InputStream in = LogicalMappingParser.class
				.getResourceAsStream(resource);
		// getResourceAsStream returns null when the resource is absent.
		if (in == null) {
			throw new UnknownDeviceException("Missing file "+mappingfile);
		}
		long start=SystemClock.uptimeMillis();
		LogicalMappingParserCSV parser= new LogicalMappingParserCSV();
		LogicalMappingDeviceDescription parsedMappingFile;
		try {
			parsedMappingFile=parser.parse(in, unit_family, unit_type, unit_version,"/");
		} finally {
			// Closes the stream even if parse throws.
			in.close();
		}
		long delta =SystemClock.uptimeMillis()-start;
		Log.d("TIMING", "LogicalMappingParserCSV().parse took " +delta);
		return parsedMappingFile;
		
	}

	/**
	 * Skips nodes that are not GeniValue. Registering the same value twice adds it twice to its
	 * address list.
	 */
	private void registerallGeniValues(List<LdmNode> values) {
		for (LdmNode wn : values) {
			if (wn instanceof GeniValue) {
				GeniValue gv = (GeniValue) wn;
				GeniValueAddress addr = gv.getValueAddress();
				logicalRegistry.put(wn, addr);
				List<LdmValueBase> set = registry.get(addr);
				if (set == null) {
					set = new ArrayList<LdmValueBase>(1);
					registry.put(addr, set);
				}
				set.add(gv);
			}
		}

	}

	/**
	 * Returns null for an address with no values; otherwise returns the internal list itself.
	 */
	public List<LdmValueBase> get(LdmValueAddress reg) {
		return registry.get(reg);
	}

	/**
	 * The map is keyed by LdmNode, so an equal URI finds the address; an unknown URI gives null.
	 */
	public GeniValueAddress get(LdmUri uri) {
		return logicalRegistry.get(uri);
	}

	/**
	 * A read-only view that still shows nodes added later by registerNode.
	 */
	public Map<LdmUri, LdmNode> getCompleteRegistry() {
		return Collections.unmodifiableMap(uri2Node);
	}

	/**
	 * Builds a new address with dataClass cast to byte; the registry is not consulted.
	 */
	public GeniValueAddress getGeniValueAddress(int dataClass, byte dataId) {
		return new GeniValueAddress((byte) dataClass, dataId);
	}

	public LdmCommand makeCommand(LdmDevice device, LdmUri uri) {
		GeniValueAddress valueAddress = get(uri);
		GeniDeviceAddress deviceAddress = ((GeniDevice) device).getAddress();
		GeniBuilder builder = new GeniBuilder((byte) 39,
				(byte) 1, deviceAddress.getDeviceHandle());
		// Only data class 3 addresses with a single id are accepted.
		if (valueAddress.getDataClass() != 0x03) {
			throw new IllegalStateException(
					"Only Commands may be sent as command.");
		}
		if (valueAddress instanceof GeniValueAddressMultiDataIds) {
			throw new IllegalStateException("Commands cannot be multibyte.");
		}

		builder.addAPDU(valueAddress.getDataClass(), 2,
				valueAddress.getDataId());
		builder.close();
		return new GeniCommand(builder.asTelegram());
	}

	/**
	 * Used to remove Data IDs from the registry.
	 */
	public void markIllegalDataId(int dataClass, int dataId) {
		// Both values are cast to byte. All values at that address are dropped, and the reverse
		// map is scanned because it is keyed by node. uri2Node is left alone, so getNode still
		// finds those nodes.
		GeniValueAddress addr = new GeniValueAddress((byte) dataClass,
				(byte) dataId);
		registry.remove(addr);
		Iterator<Map.Entry<LdmNode, GeniValueAddress>> iter = logicalRegistry
				.entrySet().iterator();
		while (iter.hasNext()) {
			if (addr.equals(iter.next().getValue())) {
				iter.remove();
			}
		}
	}
	public LdmNode getNode(LdmUri ldmUri) {
		return uri2Node.get(ldmUri);
	}
	/**
	 * Adds the node to the URI map and, if it is a GeniValue, to both address maps. No expression
	 * processing is done for it, unlike in the constructor.
	 */
	public void registerNode(LdmNode node) {
		uri2Node.put(node, node);
		List<LdmNode> nodes = new ArrayList<LdmNode>();
		nodes.add(node);
		registerallGeniValues(nodes);
	}

}
