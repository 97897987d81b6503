/*
 * Robolectric tests for the admin forms that add producers, brands, food types and food overviews.
 * Each test types into a screen, clicks its button, and then checks the toast, the rows
 * BackendStub stored and the screen started next. Records that a form depends on are created first
 * with AppTest.post, so the form's spinners have entries. A screen whose spinner finds no data is
 * expected to redirect at once to the form that creates that data.
 */
package application.test.myfoodscanner;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdminTest extends AppTest {

    @Test
    public void addProducerStoresItAndRefusesAnEmptyName() {
        AddProducer screen = open(AddProducer.class, null);
        // The apostrophe and & check that the name reaches the store unchanged through form
        // encoding.
        type(screen, R.id.input_producer_name, "Ben & Jerry's");
        click(screen, "Add producer");
        assertEquals("The producer record was added!", ShadowToast.getTextOfLatestToast());
        assertEquals("Ben & Jerry's", backend.rows("producers").get(0).get("ProducerName"));
        // After a successful add, the screen starts AddProducer again, ready for another record.
        opened(AddProducer.class);

        // An empty name is refused: the failure toast shows, the field stays empty, and the
        // producers count stays at 1.
        type(screen, R.id.input_producer_name, "");
        click(screen, "Add producer");
        assertEquals("The producer was not created. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.input_producer_name)).getText().toString());
        assertEquals(1, backend.rows("producers").size());
    }

    @Test
    public void addBrandStoresItUnderThePickedProducer() {
        // With no producers stored, AddBrand starts AddProducer as soon as it opens, and its own
        // add then fails.
        AddBrand empty = open(AddBrand.class, null);
        opened(AddProducer.class);
        type(empty, R.id.input_brand_name, "Tasty");
        click(empty, "Add brand");
        assertEquals("The brand was not created. Please try again.", ShadowToast.getTextOfLatestToast());

        // Two producers are stored so that picking position 1 selects the second one, Bega. The
        // stored ProducerID then shows the picked entry was sent, not the default at position 0.
        post("add_producer.php", "producerName", "Acme");
        post("add_producer.php", "producerName", "Bega");
        AddBrand screen = open(AddBrand.class, null);
        // Assumes the spinner lists producers in the order BackendStub stored them, so position 1
        // matches row 1.
        pick(screen, R.id.spinner_producer_name, 1);
        type(screen, R.id.input_brand_name, "Tasty");
        click(screen, "Add brand");
        assertEquals("The brand record was added!", ShadowToast.getTextOfLatestToast());
        Map<String, String> brand = backend.rows("brands").get(0);
        assertEquals("Tasty", brand.get("BrandName"));
        assertEquals(backend.rows("producers").get(1).get("ProducerID"), brand.get("ProducerID"));
    }

    @Test
    public void addFoodTypeStoresIt() {
        AddFoodType screen = open(AddFoodType.class, null);
        type(screen, R.id.input_food_type_name, "Dairy");
        click(screen, "Add food type");
        assertEquals("The food type record was added!", ShadowToast.getTextOfLatestToast());
        assertEquals("Dairy", backend.rows("foodTypes").get(0).get("FoodTypeName"));
        opened(AddFoodType.class);
    }

    @Test
    public void addFoodOverviewStoresItsFieldsBrandAndType() {
        post("add_food_type.php", "foodTypeName", "Dairy");
        post("add_food_type.php", "foodTypeName", "Snack");
        // With food types but no brands, the screen redirects to AddBrand, and an add attempted
        // there fails.
        AddFoodOverview empty = open(AddFoodOverview.class, null);
        opened(AddBrand.class);
        type(empty, R.id.txtFoodOverName, "Cheese");
        click(empty, "Add food overview");
        assertEquals("The overview was not created. Please try again.", ShadowToast.getTextOfLatestToast());

        post("add_producer.php", "producerName", "Acme");
        // A brand needs an existing producer, so the producer's id is read back from the row just
        // created.
        post("add_brand.php", "brandName", "Tasty", "producerID", backend.rows("producers").get(0).get("ProducerID"));
        AddFoodOverview screen = open(AddFoodOverview.class, null);
        pick(screen, R.id.spinner_food_type, 1);
        type(screen, R.id.txtFoodOverName, "Cheese");
        type(screen, R.id.txtServingSize, "30g");
        type(screen, R.id.txtCalories, "120");
        type(screen, R.id.txtProtein, "7");
        type(screen, R.id.txtFat, "10");
        type(screen, R.id.txtCarbs, "1");
        click(screen, "Add food overview");
        assertEquals("The overview was added!", ShadowToast.getTextOfLatestToast());
        Map<String, String> overview = backend.rows("foodOverviews").get(0);
        assertEquals("Cheese", overview.get("FoodOverviewName"));
        assertEquals("30g", overview.get("ServingSize"));
        // Numbers travel as form text, so the stored row holds the string "120".
        assertEquals("120", overview.get("CaloriesPerServing"));
        assertEquals("7", overview.get("Protein"));
        assertEquals("10", overview.get("Fat"));
        assertEquals("1", overview.get("Carbs"));
        assertEquals(backend.rows("brands").get(0).get("BrandID"), overview.get("BrandID"));
        assertEquals(backend.rows("foodTypes").get(1).get("FoodTypeID"), overview.get("FoodTypeID"));
    }

    /**
     * Spinner selection callbacks are delivered through the main looper, so idle runs them before
     * the test types or clicks.
     */
    private static void pick(android.app.Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        idle();
    }
}
