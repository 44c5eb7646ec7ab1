package arc.utils.owasp;

enum XMLEncoder$Mode {
      /**
       * Each mode carries its own character set, and ALL holds every character the other modes
       * use.
       */
      ALL("&<>'\""),
        CONTENT("&<>"),
        ATTRIBUTE("&<'\""),
        SINGLE_QUOTED_ATTRIBUTE("&<'"),
        DOUBLE_QUOTED_ATTRIBUTE("&<\"");

        private XMLEncoder$Mode(String chars) {
            int i = 0;
            int n = chars.length();
            while (i < n) {
                chars.charAt(i);
                i++;
            }
            
        }

}
