/*
 * Robolectric tests for a logged-in user's lists. They cover creating a list, seeing only one's
 * own lists, viewing a list's foods and a single item, scanning a food into a list with its two
 * expiry alarms, the alarm's message, removing an item, and the screen that every navigation
 * button in the app opens. The @Before method registers a user through the backend and saves that
 * user's login in the preferences the screens read. It then creates the producer, brand, food type
 * and food overview chain a food item needs. The tests add lists and items with AppTest.post and
 * inspect BackendStub's rows.
 */
package application.test.myfoodscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTest {

    /**
     * The UserID the backend gave the registered user. Tests compare list owners and the AddList
     * result against it.
     */
    private String userID;
    /**
     * The FoodOverviewID of "Cheese", used to build scan strings and list items.
     */
    private String overviewID;

    /** A user logged in, and a food overview "Cheese" that the admin has added. */
    @Before
    public void logInWithAFood() {
        // Registers through the same script the Register screen posts to, so the users row looks
        // like one the app created.
        post("register.php", "username", "sam", "password", "pw", "emailAddress", "sam@mail.example",
                "firstName", "Sam", "surname", "Smith", "address", "1 Main Street", "phone", "0123");
        // Row 1, because AppTest's admin account is row 0.
        userID = backend.rows("users").get(1).get("UserID");
        // Stores Username, UserID and Role in "Pref", so the list screens treat sam as logged in
        // without going through LoginActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("Pref", Context.MODE_PRIVATE).edit()
                .putString("Username", "sam").putString("UserID", userID).putString("Role", "User").commit();
        post("add_producer.php", "producerName", "Acme");
        post("add_brand.php", "brandName", "Tasty", "producerID", backend.rows("producers").get(0).get("ProducerID"));
        post("add_food_type.php", "foodTypeName", "Dairy");
        // Each post needs the id of a row created just before it, read back from BackendStub, so
        // this order must stay.
        post("add_food_overview.php", "foodOverviewName", "Cheese", "servingSize", "30g", "caloriesPerServing", "120",
                "carbs", "1", "fat", "10", "protein", "7", "brandID", backend.rows("brands").get(0).get("BrandID"),
                "foodTypeID", backend.rows("foodTypes").get(0).get("FoodTypeID"));
        overviewID = backend.rows("foodOverviews").get(0).get("FoodOverviewID");
    }

    private String addList(String name, String owner) {
        // Adds a list through the script AddList uses and returns its id, taking the last lists
        // row as the one just added.
        post("add_list.php", "listName", name, "userID", owner);
        List<Map<String, String>> lists = backend.rows("lists");
        return lists.get(lists.size() - 1).get("ListID");
    }

    private static String text(Activity screen, int field) {
        return ((TextView) screen.findViewById(field)).getText().toString();
    }

    private static String row(ListView list, int position) {
        // Builds the row view straight from the adapter, which works without the ListView being
        // laid out. The cast throws ClassCastException if a row is not a TextView.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void addListStoresItForTheLoggedInUser() {
        AddList screen = open(AddList.class, null);
        type(screen, R.id.txtListName, "Weekly");
        click(screen, "Add list");
        assertEquals("The list was added!", ShadowToast.getTextOfLatestToast());
        Map<String, String> list = backend.rows("lists").get(0);
        assertEquals("Weekly", list.get("ListName"));
        // The list's owner comes from the UserID saved in the preferences, not from anything typed
        // on the screen.
        assertEquals(userID, list.get("UserID"));
        // After a successful add, AddList returns to UserHome.
        opened(UserHome.class);
    }

    @Test
    public void viewListsShowsOnlyTheUsersListsAndOpensOne() {
        // With no lists stored yet, ViewLists redirects to AddList.
        open(ViewLists.class, null);
        opened(AddList.class);

        // A list owned by UserID "1", the admin, must not appear among sam's lists, so the count
        // must be 1.
        addList("Admin's", "1");
        String weekly = addList("Weekly", userID);
        ListView lists = open(ViewLists.class, null).findViewById(R.id.lst_lists);
        assertEquals(1, lists.getCount());
        assertEquals("Weekly", row(lists, 0));
        // performItemClick at position 0 fires the item listener. The ViewList it starts carries
        // the clicked list's id as the "ListID" string extra.
        lists.performItemClick(null, 0, 0);
        assertEquals(weekly, opened(ViewList.class).getStringExtra("ListID"));
    }

    @Test
    public void viewListShowsItsFoodsAndOpensOne() {
        String listID = addList("Weekly", userID);
        // The backend receives expiry dates as yyyy-MM-dd.
        post("add_item_to_list.php", "listID", listID, "foodOverviewID", overviewID, "expiryDate", "2030-06-24");
        ListView foods = open(ViewList.class, new Intent().putExtra("ListID", listID)).findViewById(R.id.lst_foods);
        assertEquals(1, foods.getCount());
        // Each row is the food's name, " - ", and the stored date exactly as yyyy-MM-dd.
        assertEquals("Cheese - 2030-06-24", row(foods, 0));
        foods.performItemClick(null, 0, 0);
        Intent item = opened(ViewListItem.class);
        assertEquals(listID, item.getStringExtra("ListID"));
        // The item screen receives both the list's id and the backend's FoodItemID for the clicked
        // row.
        assertEquals(backend.rows("foodItems").get(0).get("FoodItemID"), item.getStringExtra("FoodItemID"));
    }

    /** ScanItem as ViewList opens it with a scan of the food, with the food added to the list. */
    private ScanItem addScannedFood(Intent scanned) {
        // Expects a successful add: the success toast, then a move to UserHome.
        ScanItem screen = open(ScanItem.class, scanned);
        click(screen, "Add to list");
        assertEquals("The food item was added!", ShadowToast.getTextOfLatestToast());
        opened(UserHome.class);
        return screen;
    }

    private static ShadowAlarmManager alarms() {
        // The AlarmManager shadow lets tests read and fire scheduled alarms without waiting for
        // real time.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void scanItemShowsTheScannedFoodAndAddsItWithTwoAlarms() throws Exception {
        // the device's scanner app
        ComponentName scanner = new ComponentName("com.google.zxing.client.android",
                "com.google.zxing.client.android.CaptureActivity");
        // Registers an activity that answers the scan action in the default category, so the app's
        // scan intent resolves to an activity.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(scanner);
        IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(scanner, scan);

        String listID = addList("Weekly", userID);
        ViewList list = open(ViewList.class, new Intent().putExtra("ListID", listID));
        click(list, "Scan item");
        // Robolectric only records the request. receiveResult then delivers an answer as if the
        // scanner had returned.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        // The scan payload is a dd-MM-yyyy date, a semicolon, then the FoodOverviewID.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "24-06-2030;" + overviewID));
        // opened returns the Intent that ViewList started. It is opened explicitly because
        // Robolectric does not launch started activities.
        Intent scanned = opened(ScanItem.class);

        ScanItem screen = open(ScanItem.class, scanned);
        assertEquals("Cheese", text(screen, R.id.txtFoodName));
        assertEquals("24-06-2030", text(screen, R.id.txtExpiryDate));
        assertEquals("30g", text(screen, R.id.txtServingSize));
        assertEquals("120", text(screen, R.id.txtCalories));
        // Protein, fat and carbs are shown with a "g" suffix. Calories and serving size are shown
        // as stored.
        assertEquals("7g", text(screen, R.id.txtProtein));
        assertEquals("10g", text(screen, R.id.txtFat));
        assertEquals("1g", text(screen, R.id.txtCarbs));

        addScannedFood(scanned);
        Map<String, String> item = backend.rows("foodItems").get(0);
        assertEquals(listID, item.get("ListID"));
        assertEquals(overviewID, item.get("FoodOverviewID"));
        // The dd-MM-yyyy date from the scan is stored reformatted as yyyy-MM-dd.
        assertEquals("2030-06-24", item.get("ExpiryDate"));
        // Parses in the default time zone, the same one the expected alarm times are written in.
        SimpleDateFormat time = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // Example: expiry 24-06-2030 gives one alarm two days earlier at 09:00 (22-06-2030 09:00)
        // and one on the day itself at 09:00, scheduled in that order.
        assertEquals(time.parse("22-06-2030 09:00").getTime(), scheduled.get(0).getTriggerAtMs());
        assertEquals(time.parse("24-06-2030 09:00").getTime(), scheduled.get(1).getTriggerAtMs());

        // The same ViewList instance starts a second scan. A cancelled result with no data must
        // show "Cancelled".
        click(list, "Scan item");
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());

        // a food the backend doesn't know, and a scan that isn't a date and a food id
        String[][] badScans = {{"24-06-2030;999", "The food item was not found."},
                {"24-06-2030", "The scanned item could not be read."}};
        // Each bad payload shows its own toast as soon as the screen opens, and adding then fails.
        // The final count of 1 shows that neither bad payload reached the store.
        for (String[] bad : badScans) {
            ScanItem unknown = open(ScanItem.class, new Intent().putExtra("Data", bad[0]));
            assertEquals(bad[1], ShadowToast.getTextOfLatestToast());
            click(unknown, "Add to list");
            assertEquals("The food item was not added. Please try again.", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(1, backend.rows("foodItems").size());
    }

    @Test
    public void anExpiryAlarmShowsItsMessage() {
        addList("Weekly", userID);
        // Needs a list for sam to exist before the scanned food is added.
        addScannedFood(new Intent().putExtra("Data", "24-06-2030;" + overviewID));
        ShadowAlarmManager alarms = alarms();
        // Index 1 is the alarm for the expiry day itself. Firing it sends its PendingIntent, and
        // idle lets the resulting toast appear.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(1));
        idle();
        // The message is the food's name followed by a fixed suffix for the same-day alarm.
        assertEquals("Cheese is going to expire today!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyButtonThatChangesScreenOpensItsScreen() {
        String listID = addList("Weekly", userID);
        post("add_item_to_list.php", "listID", listID, "foodOverviewID", overviewID, "expiryDate", "2030-06-24");
        // ViewList and ViewListItem both read "ListID", and the item screen also needs
        // "FoodItemID".
        Intent item = new Intent().putExtra("ListID", listID)
                .putExtra("FoodItemID", backend.rows("foodItems").get(0).get("FoodItemID"));
        Intent scanned = new Intent().putExtra("Data", "24-06-2030;" + overviewID);
        // Each row holds the screen to open, its Intent or null, the button label to click, and
        // the screen that must start next.
        Object[][] buttons = {
                {LoginActivity.class, null, "Register", Register.class},
                {AdminHome.class, null, "Add producer", AddProducer.class},
                {AdminHome.class, null, "Add brand", AddBrand.class},
                {AdminHome.class, null, "Add food type", AddFoodType.class},
                {AdminHome.class, null, "Add food overview", AddFoodOverview.class},
                {AddProducer.class, null, "Home", AdminHome.class},
                {AddBrand.class, null, "Home", AdminHome.class},
                {AddFoodType.class, null, "Home", AdminHome.class},
                {AddFoodOverview.class, null, "Home", AdminHome.class},
                {UserHome.class, null, "View lists", ViewLists.class},
                {UserHome.class, null, "Add list", AddList.class},
                {AddList.class, null, "Home", UserHome.class},
                {ViewLists.class, null, "Home", UserHome.class},
                {ViewList.class, item, "Home", UserHome.class},
                {ViewListItem.class, item, "Home", UserHome.class},
                {ScanItem.class, scanned, "Home", UserHome.class}};
        for (Object[] button : buttons) {
            // The cast from Object is unchecked, and the table is built so that column 0 always
            // holds an Activity class.
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<? extends Activity>) button[0], (Intent) button[1]);
            // Each getNextStartedActivity call removes one queued start, so the empty loop drains
            // the queue and the following opened sees only what the click started.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // what the screen opened by itself, such as the saved login's home
            }
            click(screen, (String) button[2]);
            opened((Class<? extends Activity>) button[3]);
        }
    }

    @Test
    public void viewListItemShowsTheFoodAndRemovesIt() {
        String listID = addList("Weekly", userID);
        post("add_item_to_list.php", "listID", listID, "foodOverviewID", overviewID, "expiryDate", "2030-06-24");
        String foodItemID = backend.rows("foodItems").get(0).get("FoodItemID");
        // Opened with both ids, the screen loads the item and shows its date as dd-MM-yyyy,
        // although the date is stored as yyyy-MM-dd.
        ViewListItem screen = open(ViewListItem.class,
                new Intent().putExtra("ListID", listID).putExtra("FoodItemID", foodItemID));
        assertEquals("Cheese", text(screen, R.id.txtFoodName));
        assertEquals("24-06-2030", text(screen, R.id.txtExpiryDate));
        assertEquals("1g", text(screen, R.id.txtCarbs));

        // Removing deletes the foodItems row and returns to UserHome.
        click(screen, "Remove from list");
        assertTrue(backend.rows("foodItems").isEmpty());
        opened(UserHome.class);

        // Reopening with the deleted id shows the not-found toast, so the item is gone from the
        // backend and not merely hidden on screen.
        open(ViewListItem.class, new Intent().putExtra("ListID", listID).putExtra("FoodItemID", foodItemID));
        assertEquals("The food item was not found.", ShadowToast.getTextOfLatestToast());
    }
}
