package arc.utils.owasp;

import app.core.CharBitSet;

enum CSSEncoder$Mode {

        /**
         * Clearing runs after setRange, so the listed characters stay excluded even inside the
         * range.
         */
        STRING(new CharBitSet().setRange(32, 126).clearChars("\"'<&/\\>")),
        URL(new CharBitSet().setChars("!#$%").setRange(42, 91).setRange(93, 126).clearChars("/<>"));

        private CSSEncoder$Mode(CharBitSet chars) {
        }

    }
