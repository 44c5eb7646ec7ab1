package arc.utils.owasp;

public enum URIEncoder$Mode {
    /**
     * Each mode carries two 64-bit masks: the low mask first, then the high mask.
     */
    COMPONENT(288054454291267584L, 5188146764422578174L),
    FULL_URI(-5764607686242992128L, 5188146765093666815L);

    private URIEncoder$Mode(long lowMask, long highMask) {
    }

   
}
