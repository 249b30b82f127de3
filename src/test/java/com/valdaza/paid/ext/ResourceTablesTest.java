/*
 * Reflects over two generated resource tables, this package's R and the licensing R, using table
 * to turn each into a map from nested class name to field names and values. The tests then check
 * the app table's id layout, check that the licensing table matches it field for field, and check
 * that each styleable index selects the attr whose name ends its own. Each test rebuilds its maps,
 * so the tests share no state.
 */
package com.valdaza.paid.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;

public class ResourceTablesTest {

    /**
     * Paired with R.class in the second and third tests.
     */
    private static final Class<?> LICENSING_R = com.google.android.vending.licensing.R.class;

    /** The nested classes of a table, by simple name, each with its fields by name and their values. */
    private static Map<String, Map<String, Object>> table(Class<?> r) throws IllegalAccessException {
        // TreeMaps keep classes and fields sorted by name, so iteration and failure order are
        // stable between runs.
        Map<String, Map<String, Object>> classes = new TreeMap<>();
        for (Class<?> nested : r.getDeclaredClasses()) {
            Map<String, Object> fields = new TreeMap<>();
            for (Field field : nested.getDeclaredFields()) {
                // Passing null to Field.get reads a static field; a non-static field here would
                // make it throw.
                fields.put(field.getName(), field.get(null));
            }
            classes.put(nested.getSimpleName(), fields);
        }
        return classes;
    }

    @Test
    public void appTableNamesEachResourceOnceUnderOneTypeBytePerClassInPackage7f() throws Exception {
        Map<String, Map<String, Object>> app = table(R.class);
        assertTrue(app.containsKey("string"));
        Map<Integer, String> classOfType = new HashMap<>();
        Map<Integer, String> nameOfId = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> nested : app.entrySet()) {
            // Styleable holds int arrays and array indexes rather than resource ids, so it is left
            // to the third test.
            if (nested.getKey().equals("styleable")) {
                continue;
            }
            Integer type = null;
            for (Map.Entry<String, Object> field : nested.getValue().entrySet()) {
                String name = nested.getKey() + "." + field.getKey();
                int id = (Integer) field.getValue();
                // The top byte is the package id, for example 0x7f030002 >>> 24 gives 0x7f.
                assertEquals(name, 0x7f, id >>> 24);
                if (type == null) {
                    // The first field of each class fixes its type byte, bits 16 to 23, so
                    // 0x7f030002 gives 0x03; a non-null return from put means an earlier class
                    // already claimed that byte.
                    type = (id >> 16) & 0xff;
                    assertNull(nested.getKey() + " shares its type byte", classOfType.put(type, nested.getKey()));
                }
                assertEquals(name, (int) type, (id >> 16) & 0xff);
                // nameOfId spans every class, so an id reused anywhere fails here.
                assertNull(name + " repeats an id", nameOfId.put(id, name));
            }
        }
    }

    @Test
    public void licensingTableHoldsTheAppTable() throws Exception {
        Map<String, Map<String, Object>> app = table(R.class);
        Map<String, Map<String, Object>> licensing = table(LICENSING_R);
        // Equal key sets mean neither table has a class the other lacks.
        assertEquals(app.keySet(), licensing.keySet());
        for (String nested : app.keySet()) {
            assertEquals(nested, app.get(nested).keySet(), licensing.get(nested).keySet());
            for (Map.Entry<String, Object> field : app.get(nested).entrySet()) {
                String name = nested + "." + field.getKey();
                Object other = licensing.get(nested).get(field.getKey());
                // Arrays are compared by content, since int[] equals only matches the same
                // instance.
                if (field.getValue() instanceof int[]) {
                    assertArrayEquals(name, (int[]) field.getValue(), (int[]) other);
                } else {
                    assertEquals(name, field.getValue(), other);
                }
            }
        }
    }

    @Test
    public void styleableIndexesPickTheirOwnAttrInBothTables() throws Exception {
        for (Class<?> r : Arrays.asList(R.class, LICENSING_R)) {
            Map<String, Map<String, Object>> table = table(r);
            Map<String, Object> styleable = table.get("styleable");
            Map<String, Object> attr = table.get("attr");
            int checked = 0;
            for (Map.Entry<String, Object> field : styleable.entrySet()) {
                if (field.getValue() instanceof int[]) {
                    continue;
                }
                String name = r.getName() + ".styleable." + field.getKey();
                String array = null;
                for (Map.Entry<String, Object> candidate : styleable.entrySet()) {
                    // The longest array name that prefixes the field name plus an underscore wins,
                    // so com_admob_android_ads_AdView_adUnitId maps to
                    // com_admob_android_ads_AdView even if a shorter array name also matches.
                    if (candidate.getValue() instanceof int[] && field.getKey().startsWith(candidate.getKey() + "_")
                            && (array == null || candidate.getKey().length() > array.length())) {
                        array = candidate.getKey();
                    }
                }
                assertNotNull(name + " has no array", array);
                // Strips the array name and its underscore, leaving adUnitId in that example.
                Object attrId = attr.get(field.getKey().substring(array.length() + 1));
                assertNotNull(name + " names no attr", attrId);
                assertEquals(name, attrId, ((int[]) styleable.get(array))[(Integer) field.getValue()]);
                checked++;
            }
            // Fails a table whose styleable holds no index fields, which would otherwise pass with
            // nothing checked.
            assertTrue(r.getName(), checked > 0);
        }
    }
}
