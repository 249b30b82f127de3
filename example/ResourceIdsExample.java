import com.valdaza.paid.ext.R;

/** Reads ids from both resource tables as an app's code does, and prints each with its name in hex. */
public class ResourceIdsExample {

    public static void main(String[] args) {
        print("R.layout.conversation_list_screen", R.layout.conversation_list_screen);
        print("R.string.app_label", R.string.app_label);
        print("licensing R.layout.conversation_list_screen",
                com.google.android.vending.licensing.R.layout.conversation_list_screen);
        print("licensing R.string.app_label", com.google.android.vending.licensing.R.string.app_label);
        print("R.styleable.com_admob_android_ads_AdView_adUnitId",
                R.styleable.com_admob_android_ads_AdView[R.styleable.com_admob_android_ads_AdView_adUnitId]);
    }

    private static void print(String name, int id) {
        System.out.printf("%s = 0x%08x%n", name, id);
    }
}
