/*
 * Builds a version-two PDF report through reflection, creating the accessor and handing it the
 * Context before generation starts. It registers ten drawables under fixed keys: two footer logos
 * plus eight section images that the accessor later resolves by location name. It then calls the
 * static generate method of the loaded implementation.
 */
package com.obnefen.r10k.report.pdf;

import android.content.Context;
import android.content.res.Resources;

import com.soldarel.go.R;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Uses the same reflective loading as ReportGeneratorPDF, but with a different implementation
 * package and the accessor types of reports.pdf (ReportGeneratorPDF uses the iText ones of
 * report.pdf).
 */
public class ReportV2GeneratorPDF {
	
	public void generate(JSONObject parsedUserInput, String serialNumber, Context context, boolean forceGenerateGENIData) {
		try {
			String fullyQualifiedName = "com.hcl.reports.pdf.ReportV2GeneratorPDFImpl";
			Class<?> implClass = getClass().getClassLoader().loadClass(fullyQualifiedName);
			
			// The interface is loaded separately because getMethod below needs the exact declared
			// parameter type.
			Class accessorInterfaceClass = getClass().getClassLoader().loadClass("com.obnefen.r10k.reports.pdf.ResourceAccessor");
			Class<?> accessorClass = getClass().getClassLoader().loadClass("com.obnefen.r10k.reports.pdf.AndroidResourceAccessor");
			Object accessor = accessorClass.getConstructor(Resources.class, String.class).newInstance(context.getResources(), context.getPackageName());

			// The context must be set before generate runs, since the accessor's getContext and
			// createFile return or use it and would otherwise see null.
			Method byResourceID = accessorClass.getMethod("setContext", Context.class);
			byResourceID.invoke(accessor, context);
			// Resource image mapping
			Method placeResource = accessorClass.getMethod("setImageResource", String.class, int.class);
			placeResource.invoke(accessor, "footer_logo_left", R.drawable.reporting_pdf_footer_logo_bti);
			placeResource.invoke(accessor, "footer_logo_right", R.drawable.reporting_pdf_footer_logo_soldarel_new);
			// These keys must match the ones getReportImage reads; for example, the location
			// "service" is looked up under "serviceid", and a key missing here makes that lookup
			// fail when unboxing.
			placeResource.invoke(accessor, "report_title", R.drawable.reporttitle);
			placeResource.invoke(accessor, "report_date", R.drawable.report_date);
			placeResource.invoke(accessor, "report_author", R.drawable.report_author);
			placeResource.invoke(accessor, "report_number", R.drawable.report_number);
			placeResource.invoke(accessor, "serviceid", R.drawable.serviceid);
			placeResource.invoke(accessor, "warranty", R.drawable.warranty);
			placeResource.invoke(accessor, "lifecycle", R.drawable.lifecycle);
			placeResource.invoke(accessor, "maintenance", R.drawable.maintenance);

			Method method2 = implClass.getMethod("generate", JSONObject.class, String.class, accessorInterfaceClass, boolean.class);
			// Any failure inside generate is wrapped in InvocationTargetException and reaches the
			// generic catch, which rethrows it unchecked.
			method2.invoke(null, parsedUserInput, serialNumber, accessor, forceGenerateGENIData);
		} catch (ClassNotFoundException e) {
			// Thrown when the implementation or accessor classes cannot be found, meaning the PDF
			// module is missing from the build.
			throw new RuntimeException("When running the application from eclipse, the pdf generation module is not loaded.\n" +
					"This is done to avoid waiting time when developing the project.\n" +
					"Dexing droidtext is slow\n" +
					"Building with ant will include the pdf module\n" +
					"To test, add droidtext and R10k-pdf jars to eclipse classpath to use from eclipse");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
