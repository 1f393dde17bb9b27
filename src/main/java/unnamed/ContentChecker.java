package unnamed;

/**
 * Checks an answer's text before it is sent. check() flags text in which characters repeated in
 * runs (the same character three or more times in a row, such as "啊啊啊") make up more than the
 * given share of the text.
 */
public final class ContentChecker {
    private static final ContentChecker INSTANCE = new ContentChecker();

    public static ContentChecker getInstance() {
        return INSTANCE;
    }

    /** True when the repeated runs exceed maxShare (0.05 = 5%) of the text. */
    public boolean check(String text, float maxShare) {
        if (text == null || text.length() == 0) {
            return false;
        }
        int repeated = 0;
        int i = 0;
        while (i < text.length()) {
            int j = i + 1;
            while (j < text.length() && text.charAt(j) == text.charAt(i)) {
                j++;
            }
            if (j - i >= 3 && !Character.isWhitespace(text.charAt(i))) {
                repeated += j - i;
            }
            i = j;
        }
        return repeated > text.length() * maxShare;
    }
}
