/*
 * Shares products as plain text through a system chooser, optionally headed by a project section.
 * The subject and body are built separately: the subject comes from the project when one is given
 * and otherwise from the first product. A tracking event is recorded before the chooser starts,
 * and a missing target activity is logged and ignored.
 */
package com.obnefen.caps;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.caps.model.PersistentProduct;
import com.obnefen.caps.model.PersistentProject;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.GuiContext;

import java.util.List;

public class CapsProductSharer {
    
    private static final String TAG = "CapsProductSharer";

    public static void shareProducts(List<PersistentProduct> products, PersistentProject project, GuiContext gc) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getSubject(products, project));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getTextBody(products, project));
        
        try {
            // Tracking runs before the activity starts, so the event is recorded even when no
            // activity can handle the intent.
            AdobeTracker.getInstance().trackAdobeSendEmail();
            gc.startActivity(Intent.createChooser(shareIntent, ""));
        } catch (ActivityNotFoundException e) {
            // just ignore that there are no mail clients
            Log.d(TAG, "No email clients found... ignoring");
        }
    }

    private static String getSubject(List<PersistentProduct> products, PersistentProject project) {
        String subject;
        
        if (project == null) {
            // Without a project, the list must be non-empty or get(0) throws; any further products
            // do not appear in the subject.
            PersistentProduct product = products.get(0);
            subject = product.getProductName() + ", " + product.getProductNumber();
        } else {
            subject = project.getName() + ", " + project.getDateCreated();
        }
        
        return subject;
    }

    private static String getTextBody(List<PersistentProduct> products, PersistentProject project) {
        StringBuilder sb = new StringBuilder();
        
        // The body starts with a fixed header line, then the optional project section, then the
        // products in list order.
        sb.append("Example Company\n\n");

        if (project != null) {
            // a new section for project info
            sb.append("Project name\t\t" + project.getName() + "\n" +
                "Description\t\t" + project.getDescription() + "\n" +
                "Project date\t\t" + project.getDateCreated() +
                "\n\n");
        }
        
        for (PersistentProduct product : products) {
            // Each product gets its own block with name, number and a details link built from the
            // product number.
            sb.append(
                "Product\t\t\t" + product.getProductName() + "\n" +
                "Product no.\t\t" + product.getProductNumber() + "\n" +
                "View details in WebCAPS: https://products.example/Appl/WebCAPS/Details?id=YOUR_APP_ID&productnumber=" + product.getProductNumber() + "&cpn=&freq=50&lang=ENU&units=UC_Default_Units" +
                "\n\n");
        }
        
        return sb.toString();
    }

}
