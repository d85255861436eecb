/*
 * Builds a PDF report by loading the generator implementation and an Android resource accessor by
 * name at run time, so this class compiles without that module. The accessor is built from the
 * app's Resources and package name, gets two footer logos under fixed keys, and is then passed to
 * the implementation's static generate method.
 */
package com.obnefen.r10k.report.pdf;

import android.content.Context;
import android.content.res.Resources;

import com.soldarel.go.R;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class ReportGeneratorPDF {

	public void generate(JSONObject parsedUserInput, String serialNumber, Context context, boolean forceGenerateGENIData) {
		try {
			String fullyQualifiedName = "com.obnefen.r10k.report.pdf.ReportGeneratorPDFImpl";
			Class<?> implClass = getClass().getClassLoader().loadClass(fullyQualifiedName);
			
			Class accessorInterfaceClass = getClass().getClassLoader().loadClass("com.obnefen.r10k.report.pdf.ResourceAccessor");
			Class<?> accessorClass = getClass().getClassLoader().loadClass("com.obnefen.r10k.report.pdf.AndroidResourceAccessor");
			// The accessor class must have a public constructor taking exactly (Resources,
			// String).
			Object accessor = accessorClass.getConstructor(Resources.class, String.class).newInstance(context.getResources(), context.getPackageName());

			// Resource image mapping
			Method placeResource = accessorClass.getMethod("setImageResource", String.class, int.class);
			placeResource.invoke(accessor, "footer_logo_left", R.drawable.reporting_pdf_footer_logo_bti);
			placeResource.invoke(accessor, "footer_logo_right", R.drawable.reporting_pdf_footer_logo_soldarel);

			// The lookup uses the loaded interface type, not the accessor class, so the third
			// parameter of generate must be declared as that interface for getMethod to match.
			Method method2 = implClass.getMethod("generate", JSONObject.class, String.class, accessorInterfaceClass, boolean.class);
			// The null receiver requires generate to be static, and any exception it throws
			// arrives wrapped in InvocationTargetException and is rethrown by the generic catch
			// below.
			method2.invoke(null, parsedUserInput, serialNumber, accessor, forceGenerateGENIData);
		} catch (ClassNotFoundException e) {
			// Reached when the implementation or accessor class is absent from the class loader,
			// meaning the PDF module was not packaged into this build.
			throw new RuntimeException("When running the application from eclipse, the pdf generation module is not loaded.\n" +
					"This is done to avoid waiting time when developing the project.\n" +
					"Dexing droidtext is slow\n" +
					"Building with ant will include the pdf module\n" +
					"To test, add droidtext and R10k-pdf jars to eclipse classpath to use from eclipse"
					);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
