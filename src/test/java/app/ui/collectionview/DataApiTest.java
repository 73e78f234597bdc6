package app.ui.collectionview;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The script's data calls through CollectionViewLibrary.execute on a shown widget. */
public class DataApiTest extends CollectionViewTestBase {
    @Test
    public void setDataShowsTheRowsAndReadsThemBack() {
        this.create();
        this.show();
        this.execute("setData", this.widget, rows("A", "B", "C"));
        assertEquals(Arrays.asList("A", "B", "C"), this.dataTitles());
        assertEquals(Arrays.asList("A", "B", "C"), this.shownTexts());
    }
}
