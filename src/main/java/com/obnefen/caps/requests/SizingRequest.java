/*
 * Abstract base for pump-sizing requests that sends the request XML to the sizing result-grid
 * service and parses the reply. Callers set the shared search options through the setters, and
 * subclasses read these protected fields when they write their XML. getData fills a StringWriter
 * through the inherited xmlToWriter, encodes the text as ISO-8859-1, posts it as text/xml, and
 * hands the response stream to Parser with the "resultgridrest" tag. Any failure along that path
 * falls back to the inherited getData. The nested PumpDesign and SizingType enums supply display
 * resources, icons and the fixed English labels written into the request.
 */
package com.obnefen.caps.requests;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.caps.CapsContext;
import com.obnefen.caps.CapsXmlSerializer;
import com.obnefen.caps.parser.Parser;
import com.obnefen.cloud.CloudManager;
import com.obnefen.r10k.Log;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public abstract class SizingRequest extends Request {
	
	private static final String TAG = "SizingRequest";

	/**
	 * Fixed at construction; its toString label is what getApplicationName returns and what
	 * subclasses write as the Application value.
	 */
	protected final SizingType type;

    /**
     * Handed to addProductRange while the XML is built; the base implementation ignores it and
     * only logs.
     */
    protected Object designation = null;
	protected String pumpDesign;
	protected double phase;

	protected boolean quotationTextWanted;
	protected boolean datalistWanted;
	protected boolean curveSetWanted;

	protected int numberOfHits;	
	
   	protected final int mHeatingSeason = 285;
	
	public SizingRequest(CapsContext cctx, SizingType type) {
		super(cctx);
		this.type = type;
	}

	public void setDesignation(Object designation) {
		this.designation = designation;
	}

	public void setPumpDesign(String pumpDesign) {
		this.pumpDesign = pumpDesign;
	}

	public void setPhase(double value) {
		this.phase = value;
	}

	public void setQuotationTextWanted(boolean value) {
		this.quotationTextWanted = value;
	}

	public void setDatalistWanted(boolean value) {
		this.datalistWanted = value;
	}

	public void setCurveSetWanted(boolean value) {
		this.curveSetWanted = value;
	}

	public void setNumberOfHits(int value) {
		this.numberOfHits = value;
	}

	/**
	 * Hook for writing a product-range filter. Here it writes nothing, so the XML gets no
	 * product-range element unless a subclass overrides this.
	 */
	protected void addProductRange(CapsXmlSerializer ser, Object designation) {
		Log.d(TAG, "addProductRange not implemented");
	}

	@SuppressWarnings("unused")
	public String getApplicationName() {
		return this.type.toString();
	}

	@Override
	public Object getData(String server, int build) {
		// The whole XML document is built in memory before anything is sent.
		StringWriter writer = new StringWriter();

		xmlToWriter(writer);

		// The bytes use ISO-8859-1, the same encoding the subclass XML declares. String.getBytes
		// replaces characters outside Latin-1 with '?'.
		final RequestBody body = RequestBody.create(MediaType.parse("text/xml"),
				writer.toString().getBytes(StandardCharsets.ISO_8859_1));

		final Call<ResponseBody> resultGrid = CloudManager
				.getProductsXmlApi(server, build)
				.getSizingResultGrid(body);

		// execute() runs synchronously on the calling thread. Retrofit's body() is null for a
		// non-2xx response, so byteStream() then throws. That case, network errors and parse
		// errors all land in the catch block.
		try {
			final ResponseBody resultBody = resultGrid.execute().body();
			return Parser.parseResultGridResult(resultBody.byteStream(), "resultgridrest");
		} catch (Exception e) {
			// The error is not logged or rethrown; the caller gets whatever the parent class
			// returns.
			return super.getData(server, build);
		}
	}

    public enum PumpDesign {
		ANY(R.string.caps_sizing_pumpDesign_PumpDesignAny),
		CANNED_ROTOR(R.string.caps_sizing_pumpDesign_PumpDesignCannedRotor),
		ENCAPSULATED(R.string.caps_sizing_pumpDesign_PumpDesignEncapsulated),
		END_SUCTION_CLOSE_COUPLED(R.string.caps_sizing_pumpDesign_PumpDesignEndSuctionCloseCoupled),
		END_SUCTION_CLOSE_COUPLED_HORIZONTAL_MULTISTAGE(R.string.caps_sizing_pumpDesign_PumpDesignEndSuctionCloseCoupledHorizontalMultistage),
		END_SUCTION_CLOSE_COUPLED_VERTICAL_SINGLESTAGE(R.string.caps_sizing_pumpDesign_PumpDesignEndSuctionCloseCoupledVerticalSinglestage),
		END_SUCTION_LONG_COUPLED(R.string.caps_sizing_pumpDesign_PumpDesignEndSuctionLongCoupled),
		END_SUCTION_SINGLESTAGE_PUMPWITH_SEMI_OPEN_IMPELLER_MTB(R.string.caps_sizing_pumpDesign_PumpDesignEndSuctionSinglestagePumpWithSemiOpenImpellerMtb),
		HORIZONTAL_SPLITCASE(R.string.caps_sizing_pumpDesign_PumpDesignHorizontalSplitcase),
		IMMERSIBLE(R.string.caps_sizing_pumpDesign_PumpDesignImmersible),
		IMMERSIBLE_HORIZONTAL(R.string.caps_sizing_pumpDesign_PumpDesignImmersibleHorizontal),
		INLINE_MULTISTAGE(R.string.caps_sizing_pumpDesign_PumpDesignInlineMultistage),
		INLINE_SINGLE_STAGE(R.string.caps_sizing_pumpDesign_PumpDesignInlineSingleStage);

		/**
		 * Android string resource id for the user-facing name, separate from the fixed English
		 * label in toString.
		 */
		private final int stringId;

		PumpDesign(int stringId) {
			this.stringId = stringId;
		}

		public int getStringId() {
			return this.stringId;
		}

		/**
		 * Returns a fixed English label rather than the localized resource. ANY and eight other
		 * designs have their own label. ENCAPSULATED,
		 * END_SUCTION_SINGLESTAGE_PUMPWITH_SEMI_OPEN_IMPELLER_MTB, IMMERSIBLE and
		 * IMMERSIBLE_HORIZONTAL reach the default branch, which logs a warning and returns "Any".
		 * Selecting one of those four therefore gives the same label as no filter.
		 */
		@Override
		public String toString() {
			switch (this) {
				case ANY: return "Any";
				case INLINE_SINGLE_STAGE: return "Inline single stage";
				case INLINE_MULTISTAGE: return "Inline Multistage";
				case END_SUCTION_CLOSE_COUPLED: return "End-suction close coupled";
				case END_SUCTION_CLOSE_COUPLED_HORIZONTAL_MULTISTAGE: return "End-suction close coupled horizontal multistage";
				case END_SUCTION_LONG_COUPLED: return "End-suction long coupled";
				case END_SUCTION_CLOSE_COUPLED_VERTICAL_SINGLESTAGE: return "End-suction close coupled vertical singlestage";
				case HORIZONTAL_SPLITCASE: return "Horizontal splitcase";
				case CANNED_ROTOR: return "Canned Rotor";
                default:
                    Log.w(TAG, "getting value of pump design, only support all! not filter is applied!");
					return "Any";
			}
		}

		/**
		 * Returns null for ANY, ENCAPSULATED,
		 * END_SUCTION_SINGLESTAGE_PUMPWITH_SEMI_OPEN_IMPELLER_MTB, IMMERSIBLE and
		 * IMMERSIBLE_HORIZONTAL, because no case loads a drawable for them. Callers must handle a
		 * missing icon.
		 */
		public Drawable getIconDrawable(final Context context) {
			Drawable icon = null;
			switch (this) {
				case CANNED_ROTOR:
					icon = ContextCompat.getDrawable(context, R.drawable.caps_sizing_pump_inline_canned_rotor);
					break;
				case INLINE_SINGLE_STAGE:
					icon = ContextCompat.getDrawable(context, R.drawable.caps_sizing_pump_inline_single_stage);
					break;
				case INLINE_MULTISTAGE:
					icon = ContextCompat.getDrawable(context, R.drawable.caps_sizing_pump_inline_multistage);
					break;
				case END_SUCTION_CLOSE_COUPLED:
					icon = ContextCompat.getDrawable(context, R.drawable.caps_sizing_pump_end_suction_close_coupled);
					break;
				case END_SUCTION_CLOSE_COUPLED_HORIZONTAL_MULTISTAGE:
					icon = ContextCompat.getDrawable(context, R.drawable.caps_sizing_pump_end_suction_close_coupled_horizontal_multistage);
					break;
				case END_SUCTION_LONG_COUPLED:
					icon = ContextCompat.getDrawable(context, R.drawable.caps_sizing_pump_end_suction_long_coupled);
					break;
				case END_SUCTION_CLOSE_COUPLED_VERTICAL_SINGLESTAGE:
					icon = ContextCompat.getDrawable(context, R.drawable.caps_sizing_pump_end_suction_close_coupled_vertical_singlestage);
					break;
				case HORIZONTAL_SPLITCASE:
					icon = ContextCompat.getDrawable(context, R.drawable.caps_sizing_pump_horizontal_splitcase);
					break;
			}
			return icon;
		}
	}


	public static enum SizingType {
		HEATING,
		AIRCON,
		PRESS_BOOSTING,
		WASTEWATER;

		/**
		 * Each of the four constants has a label, so the empty-string default is reached only if a
		 * constant is added without a matching case.
		 */
		public String toString() {
			switch(this) {
			case HEATING: return "Heating";
			case AIRCON: return "Air-conditioning";
			case PRESS_BOOSTING: return "Pressure boosting";
			case WASTEWATER: return "Wastewater";
			default: return "";
			}
		}
	}
}
