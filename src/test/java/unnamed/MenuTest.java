package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class MenuTest {
    @Test
    public void startShowsMainMenuAndCursorSkipsRowsThatCannotBeSelected() throws Exception {
        GameScreen game = mainMenu();
        assertEquals("Campaign", current());
        press(-2, -2);
        assertEquals("High Scores", current());
        press(-1, -1, -1);
        assertEquals("Exit", current());
        press(-2, -5);
        // Continue cannot be selected while no campaign is saved: Up from New Campaign wraps past it.
        assertEquals("New Campaign", current());
        press(-1);
        assertEquals("Load Campaign", current());
    }
}
