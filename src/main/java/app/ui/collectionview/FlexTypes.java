package app.ui.collectionview;

import android.content.res.Resources;

/**
 * Layout values shared by the widget, the layouts and the runtime: where a list item goes, and the
 * unit maths that turns a size like "10dp", "50%" or "20px" into pixels.
 */
public final class FlexTypes {
    private FlexTypes() {
    }

    /** A list item's place (left and top as unit specs) and its measured size in pixels. */
    public static final class ChildParams {
        public long left;
        public long top;
        public int width;
        public int height;
    }

    /**
     * A unit spec packs a value and its unit in one long: the raw bits of the value as a double,
     * with the unit code in bits 28 and 29 (0 when no unit was given). The raw bits of Double.NaN
     * mean "no measurable value".
     */
    public static final class FlexMath {
        /**
         * Clearing bits 28 and 29 only touches low mantissa bits. Whole numbers such as 10.0 have
         * those bits at zero, so they come back exactly.
         */
        static final long UNIT_MASK = 0x30000000L;
        /**
         * The unit codes 1, 2 and 3 placed in bits 28 and 29: 0x10000000, 0x20000000 and
         * 0x30000000.
         */
        static final long UNIT_DP = 268435456L;
        static final long UNIT_PERCENT = 536870912L;
        static final long UNIT_PX = 805306368L;
        /**
         * The raw bits of NaN have bits 28 and 29 clear, so NO_VALUE reads as a spec with no unit.
         */
        static final long NO_VALUE = Double.doubleToRawLongBits(Double.NaN);

        public static long defaultUnit = UNIT_DP;

        private FlexMath() {
        }

        /** Numbers carry no unit; strings may end in dp, % or px. Anything else has no value. */
        public static long parse(Object value) {
            if (value instanceof Number) {
                return pack(((Number) value).doubleValue(), 0L);
            }
            if (!(value instanceof String)) {
                return NO_VALUE;
            }
            // Lower-casing first lets "10DP" parse, and the second trim lets "50 %" parse.
            String text = ((String) value).trim().toLowerCase();
            long unit = 0L;
            if (text.endsWith("dp")) {
                unit = UNIT_DP;
                text = text.substring(0, text.length() - 2);
            } else if (text.endsWith("%")) {
                unit = UNIT_PERCENT;
                text = text.substring(0, text.length() - 1);
            } else if (text.endsWith("px")) {
                unit = UNIT_PX;
                text = text.substring(0, text.length() - 2);
            }
            try {
                // A string with no suffix keeps unit 0, so like a number it takes the default unit
                // later.
                return pack(Double.parseDouble(text.trim()), unit);
            } catch (NumberFormatException e) {
                return NO_VALUE;
            }
        }

        /**
         * Pixels for a spec; a spec without a unit takes defaultUnit, and a percentage is taken of
         * reference. A spec with no value gives 0.
         */
        public static int toPixels(long spec, long defaultUnit, int reference) {
            // The unit bits are cleared before the value is read, so the unit does not change it.
            double value = Double.longBitsToDouble(spec & ~UNIT_MASK);
            // Any spec whose bits decode to NaN, NO_VALUE among them, gives 0 pixels.
            if (spec == NO_VALUE || Double.isNaN(value)) {
                return 0;
            }
            // A unitless spec takes the defaultUnit argument, which hides the field of the same
            // name.
            long unit = (spec & UNIT_MASK) != 0L ? spec & UNIT_MASK : defaultUnit;
            if (unit == UNIT_PERCENT) {
                // For example, 50% of a reference of 720 gives 360.
                return (int) Math.round(value * reference / 100.0);
            }
            if (unit == UNIT_PX) {
                return (int) Math.round(value);
            }
            // Any other unit code counts as dp, including a default of 0. For example, 10dp at
            // density 2.0 gives 20 px.
            return (int) Math.round(value * Resources.getSystem().getDisplayMetrics().density);
        }

        private static long pack(double value, long unit) {
            // The unit overwrites bits 28 and 29 of the value, so a value with its own bits set
            // there is changed slightly.
            return (Double.doubleToRawLongBits(value) & ~UNIT_MASK) | unit;
        }
    }
}
