/*
 * Adds up to four pump 3D histograms to the report JSON under qht, qpt, qtt and tpt, one for each
 * URI whose value is of type 103. The limits of axis 0 give the row labels and those of axis 1 the
 * column labels. Each column c becomes an array named row plus c of per-bin hours rounded up.
 * These are read from a counter grid whose stride is the axis 0 limit count plus one.
 */
package com.obnefen.r10k.report;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.geni.GeniClass10Type103;
import com.obnefen.r10k.ldm.geni.GeniMeasure;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R10kReportAddHistogramData
{

	protected void addHistogram3dData(GuiContext guiContext, JSONObject jsonRoot)
	{
		LdmUriImpl histoUri = new LdmUriImpl("/Pump/histogram/qh");
		LdmValue histoExists = guiContext.getCurrentMeasurements().getValue(histoUri);

		if (histoExists instanceof GeniClass10Type103)
		{
			add3DGraphData(jsonRoot, histoExists, "qht");
		}

		histoUri = new LdmUriImpl("/Pump/histogram/qp");
		histoExists = guiContext.getCurrentMeasurements().getValue(histoUri);
		if (histoExists instanceof GeniClass10Type103)
		{
			add3DGraphData(jsonRoot, histoExists, "qpt");
		}

		histoUri = new LdmUriImpl("/Pump/histogram/qt");
		histoExists = guiContext.getCurrentMeasurements().getValue(histoUri);
		if (histoExists instanceof GeniClass10Type103)
		{

			add3DGraphData(jsonRoot, histoExists, "qtt");
		}

		histoUri = new LdmUriImpl("/Pump/histogram/tp");
		histoExists = guiContext.getCurrentMeasurements().getValue(histoUri);
		if (histoExists instanceof GeniClass10Type103)
		{

			add3DGraphData(jsonRoot, histoExists, "tpt");

		}
	}

	/**
	 * The limit counts of both axes also fix the grid size, so numRows and numCols match the
	 * lengths of the label arrays.
	 */
	private void add3DGraphData(JSONObject jsonRoot, LdmValue _histo, String mGraphName)
	{

		GeniClass10Type103 histo = (GeniClass10Type103) _histo;

		JSONObject graph = new JSONObject();

		try
		{
			JSONArray rows = new JSONArray();
			for (int i = 0; i < histo.getParameterInfo(0).getNumberOfLimits(); i++)
			{
				rows.put(getAxisLimitLabel((GeniClass10Type103) _histo, 0, i));
			}

			JSONArray columns = new JSONArray();
			for (int i = 0; i < histo.getParameterInfo(1).getNumberOfLimits(); i++)
			{
				columns.put(getAxisLimitLabel((GeniClass10Type103) _histo, 1, i));
			}
			graph.put("rows", rows);
			graph.put("columns", columns);
			int numRows = histo.getParameterInfo(0).getNumberOfLimits();
			int numCols = histo.getParameterInfo(1).getNumberOfLimits();

			// maxBinValue is the largest bin in seconds; for 100800 s, hours is 28, delta is 3.5
			// and commaV is ceil(28 / 4) = 7.
			long maxBinValue = 0;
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
					// Counts are rounded up to whole hours, so any nonzero bin shows at least 1.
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
	 * With 7 limits on axis 0 the stride is 8, so bin (2, 3) sits at index 26; the loops never
	 * read the last slot of each stride.
	 */
	private long getCounterSeconds(GeniClass10Type103 histo, final int i, final int j)
	{
		return histo.getCounterInfo().getCounterMillis(j * (histo.getParameterInfo(0).getNumberOfLimits() + 1) + i) / 1000;
	}

	/**
	 * Precision and rounding depend on the absolute display value of the axis's last limit: below
	 * 1 keeps two decimals, below 10 one, and up to 100 whole numbers; above that, values are
	 * rounded to tens, hundreds, thousands or ten-thousands, one step per decade. With max 2500,
	 * 1234 gives rint(12.34) * 100 = 1200, while a max of exactly 100 leaves the value unrounded.
	 */
	protected String getAxisLimitLabel(GeniClass10Type103 ldmValue, int id, int i)
	{

		GeniClass10Type103.ParameterInfo parameterInfo = ldmValue.getParameterInfo(id);

		GeniMeasure limit = parameterInfo.getLimitMeasure(i);
		int numberOfLimitsMinusOne = parameterInfo.getNumberOfLimits() - 1;
		GeniMeasure measurement = parameterInfo.getLimitMeasure(numberOfLimitsMinusOne);
		final double max = measurement.getDisplayMeasurement().scaledValue;

		final double value = limit.getDisplayMeasurement().scaledValue;
		final double internalValue;
		final int decimalPoints;

		if (Math.abs(max) < 1.0)
		{
			decimalPoints = 2;
			internalValue = value;
		}
		else if (Math.abs(max) < 10.0)
		{
			decimalPoints = 1;
			internalValue = value;
		}
		else if (Math.abs(max) <= 100.0)
		{
			decimalPoints = 0;
			internalValue = value;
		}
		else if (Math.abs(max) < 1000.0)
		{
			decimalPoints = 0;
			internalValue = Math.rint(value / 10) * 10;
		}
		else if (Math.abs(max) < 10000.0)
		{
			decimalPoints = 0;
			internalValue = Math.rint(value / 100) * 100;
		}
		else if (Math.abs(max) < 100000.0)
		{
			decimalPoints = 0;
			internalValue = Math.rint(value / 1000) * 1000;
		}
		else
		{
			decimalPoints = 0;
			internalValue = Math.rint(value / 10000) * 10000;
		}

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(decimalPoints);
		df.setMinimumFractionDigits(0);
		df.setGroupingUsed(false);
		return df.format(internalValue);
	}

}
