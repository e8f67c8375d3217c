/**
 * Fetches string rows by id from the "t.stg" table; getString returns a row's first string.
 */
public final class Resources {

    public static String[] stringsAt(int id) {
        return Text.load("t.stg")[id];
    }

    public static String getString(int id) {
        return Text.load("t.stg")[id][0];
    }
}
