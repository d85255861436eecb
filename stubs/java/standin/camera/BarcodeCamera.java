package standin.camera;

/**
 * Stand-in for the phone's camera with its barcode/QR decoder (a device: there is none under
 * Robolectric). It "sees" the code whose text is in the system property go.camera.scan, and
 * returns that text as the decoded contents; with the property unset it sees no code.
 */
public final class BarcodeCamera {

    /** System property holding the text of the code in front of the camera. */
    public static final String PROPERTY = "go.camera.scan";

    private BarcodeCamera() {
    }

    /**
     * Decodes the code in front of the camera.
     *
     * @return the code's text, or null when no code is in view
     */
    public static String scan() {
        String text = System.getProperty(PROPERTY);
        return text == null || text.isEmpty() ? null : text;
    }
}
