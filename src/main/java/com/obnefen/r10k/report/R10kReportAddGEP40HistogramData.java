/*
 * Adds the XConnect 3D histograms to the report JSON under the keys qht and qpt. For each, the bin
 * object must be of type 290, and its x and y range objects supply the row and column labels. Each
 * column c becomes an array named row plus c that holds, for each x bin, its hours rounded up as
 * strings. Bins are read from a fixed grid seven x bins wide.
 */
package com.obnefen.r10k.report;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.geni.GeniClass10Type289;
import com.obnefen.r10k.ldm.geni.GeniClass10Type290;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R10kReportAddGEP40HistogramData
{

	/**
	 * The range values are looked up only when the bin object exists and are cast to type 289, so
	 * they must be present alongside it.
	 */
	protected void addHistogram3dData(GuiContext guiContext, JSONObject jsonRoot)
	{
		LdmUriImpl histoUri = new LdmUriImpl("/xconnect/histogram/basic_histogram_3d_qh_bin_obj");
		LdmValue histoExists = guiContext.getCurrentMeasurements().getValue(histoUri);

		if (histoExists instanceof GeniClass10Type290)
		{
			add3DGraphData(
					jsonRoot,
					histoExists,
					(GeniClass10Type289) guiContext.getCurrentMeasurements().getValue(
							LdmUris.XCONNECT_HISTOGRAM_3D_QH_XRANGE),
					(GeniClass10Type289) guiContext.getCurrentMeasurements().getValue(
							LdmUris.XCONNECT_HISTOGRAM_3D_QH_YRANGE), "qht");
		}

		histoUri = new LdmUriImpl("/xconnect/histogram/basic_histogram_3d_qp_bin_obj");
		histoExists = guiContext.getCurrentMeasurements().getValue(histoUri);
		if (histoExists instanceof GeniClass10Type290)
		{
			add3DGraphData(
					jsonRoot,
					histoExists,
					(GeniClass10Type289) guiContext.getCurrentMeasurements().getValue(
							LdmUris.XCONNECT_HISTOGRAM_3D_QP_XRANGE),
					(GeniClass10Type289) guiContext.getCurrentMeasurements().getValue(
							LdmUris.XCONNECT_HISTOGRAM_3D_QP_YRANGE), "qpt");
		}
	}

	private void add3DGraphData(JSONObject jsonRoot, LdmValue _histo, GeniClass10Type289 xrangeOBJ, GeniClass10Type289 yrangeOBJ, String mGraphName)
	{
		GeniClass10Type290 histo = (GeniClass10Type290) _histo;
		JSONObject graph = new JSONObject();
		try
		{
			JSONArray rows = new JSONArray();
			List<Double> xRangeVal = xrangeOBJ.getRangeInfo().getRangeValuesDouble(xrangeOBJ.getRangeInfo().getRangeSize());
			List<Integer> yRangeVal = yrangeOBJ.getRangeInfo().getRangeValues(yrangeOBJ.getRangeInfo().getRangeSize());
			for (int i = 0; i < xrangeOBJ.getRangeInfo().getRangeSize(); i++)
			{
				rows.put(getXConnectAxisLimitLabelDouble(0, xRangeVal.get(i),
						xRangeVal.get(xrangeOBJ.getRangeInfo().getRangeSize() - 1)));
			}

			JSONArray columns = new JSONArray();
			for (int i = 0; i < yrangeOBJ.getRangeInfo().getRangeSize(); i++)
			{
				columns.put(getXConnectAxisLimitLabel(1, Double.valueOf(yRangeVal.get(i)),
						Double.valueOf(yRangeVal.get(yrangeOBJ.getRangeInfo().getRangeSize() - 1))));
			}
			graph.put("rows", rows);
			graph.put("columns", columns);
			int numRows = xrangeOBJ.getRangeInfo().getRangeSize();
			int numCols = yrangeOBJ.getRangeInfo().getRangeSize();
			long maxBinValue = 0;
			// maxBinValue is the largest bin in seconds; for 36000 s, hours is 10, delta is 1.25
			// and commaV is ceil(10 / 2) = 5.
			for (int c = numCols - 1; c >= 0; --c)
			{
				for (int r = 0; r < numRows; ++r)
				{
					maxBinValue = Math.max(maxBinValue, getCounterSeconds(histo, r, c));
				}
			}
			float hours = maxBinValue / (60f * 60f);
			float delta = hours / 8;
			double commaV = Math.ceil(hours / Math.max(1, Math.ceil(delta)));

			for (int c = 0; c < numCols; ++c)
			{
				JSONArray row = new JSONArray();
				for (int r = 0; r < numRows; ++r)
				{
					// Seconds become hours rounded up: 1 s gives 1, 0 gives 0 and 7200 gives 2.
					row.put(Integer.toString((int) Math.ceil(getCounterSeconds(histo, r, c) / 3600.0)));
				}
				graph.put("row" + c, row);
			}
			jsonRoot.put(mGraphName, graph);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Bin (i, j) sits at j * 7 + i, for example x bin 2 of column 3 at index 23; milliseconds are
	 * truncated to whole seconds.
	 */
	private long getCounterSeconds(GeniClass10Type290 histo, final int i, final int j)
	{
		return histo.getCounterInfo().getCounterMillis(j * 7 + i) / 1000;
	}

	/**
	 * Rounds according to the last range value max: below 1 keeps two decimals, above 200 floors
	 * to tens, above 100 rounds to fives with half-even rint, and otherwise rounds to whole
	 * numbers. With max 150, 137 gives rint(27.4) * 5 = 135. DecimalFormat uses the default
	 * locale, so the decimal separator follows the active locale.
	 */
	protected String getXConnectAxisLimitLabel(int id, Double value, Double max)
	{
		final double internalValue;
		final int decimalPoints;

		if (max < 1.0)
		{
			decimalPoints = 2;
			internalValue = value;
		}

		else if (max > 200)
		{
			decimalPoints = 0;
			internalValue = Math.floor(value / 10) * 10;
		}
		else if (max > 100)
		{
			decimalPoints = 0;
			internalValue = Math.rint(value / 5) * 5;
		}
		else
		{
			decimalPoints = 0;
			internalValue = Math.rint(value / 1) * 1;
		}

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(decimalPoints);
		df.setMinimumFractionDigits(0);
		df.setGroupingUsed(false);
		return df.format(internalValue);
	}

	/**
	 * Uses the same tiers without the two-decimal case and always prints one decimal, so with max
	 * 50, 12.34 gives 12.3.
	 */
	private String getXConnectAxisLimitLabelDouble(int id, double value,
			double max)
	{
		final double internalValue;

		if (max > 200)
		{
			internalValue = Math.floor(value / 10) * 10;
		}
		else if (max > 100)
		{
			internalValue = Math.rint(value / 5) * 5;
		}
		else
		{
			internalValue = value;
		}

		DecimalFormat df = new DecimalFormat("0.0");

		df.setGroupingUsed(false);
		return df.format(internalValue);
	}
	
}
