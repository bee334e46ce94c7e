package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra values handed to a view model initializer.
 */
public abstract class CreationExtras {
    public final Map<Object, Object> extras = new LinkedHashMap<>();

    public static final class Empty extends CreationExtras {
        public static final Empty INSTANCE = new Empty();
    }
}
