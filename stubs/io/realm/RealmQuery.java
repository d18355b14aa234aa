/*
 * Stand-in for Realm (io.realm): a query over the objects of one model class (or of one list).
 * Conditions are tested in memory on the field values; dotted paths follow links and lists
 * ("deck.identifier"). beginGroup/endGroup/or combine them as in Realm; sort and limit
 * apply in the order they are called.
 */
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RealmQuery<E> {

    /** Conditions joined by AND; a group holds several of these joined by OR. */
    private static final class Group {
        final List<List<Predicate<Object>>> disjuncts = new ArrayList<>();

        Group() {
            disjuncts.add(new ArrayList<>());
        }

        boolean test(Object o) {
            boolean result = false;
            for (List<Predicate<Object>> conjunct : disjuncts) {
                // an empty branch after or() matches nothing; a group with no condition matches all
                boolean match = !conjunct.isEmpty() || disjuncts.size() == 1;
                for (Predicate<Object> p : conjunct) {
                    if (!p.test(o)) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }

    final Realm realm;
    private final ModelSchema schema;
    private final Supplier<List<Object>> source;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<UnaryOperator<List<Object>>> steps = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz, Supplier<List<Object>> source) {
        this.realm = realm;
        this.schema = ModelSchema.of(clazz);
        this.source = source;
        groups.push(new Group());
    }

    // region conditions

    private RealmQuery<E> add(Predicate<Object> p) {
        List<List<Predicate<Object>>> d = groups.peek().disjuncts;
        d.get(d.size() - 1).add(p);
        return this;
    }

    /** True when any value the path reaches passes the test. */
    private RealmQuery<E> any(String path, Predicate<Object> test) {
        schema.checkPath(path);
        return add(o -> {
            for (Object v : ModelSchema.values(o, path)) {
                if (test.test(v)) {
                    return true;
                }
            }
            return false;
        });
    }

    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Character && b instanceof Character) {
            return Character.compare((Character) a, (Character) b);
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        throw new IllegalArgumentException("Cannot compare " + a.getClass().getSimpleName()
                + " with " + b.getClass().getSimpleName());
    }

    private static boolean isIntegral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    private static boolean same(Object a, Object b, Case casing) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof String && b instanceof String && casing == Case.INSENSITIVE) {
            return ((String) a).equalsIgnoreCase((String) b);
        }
        if (a instanceof RealmModel || b instanceof RealmModel) {
            return a == b;
        }
        return compare(a, b) == 0;
    }

    private static String fold(String s, Case casing) {
        return casing == Case.INSENSITIVE ? s.toLowerCase(Locale.ROOT) : s;
    }

    private RealmQuery<E> eq(String field, Object value, Case casing) {
        return any(field, v -> same(v, value, casing));
    }

    private RealmQuery<E> ne(String field, Object value, Case casing) {
        // Realm's notEqualTo matches when no reached value equals the argument
        schema.checkPath(field);
        return add(o -> {
            for (Object v : ModelSchema.values(o, field)) {
                if (same(v, value, casing)) {
                    return false;
                }
            }
            return true;
        });
    }

    private RealmQuery<E> cmp(String field, Object value, Predicate<Integer> accept) {
        return any(field, v -> v != null && accept.test(compare(v, value)));
    }

    private RealmQuery<E> in(String field, Object[] values, Case casing) {
        if (values == null || values.length == 0) {
            return alwaysFalse();
        }
        return any(field, v -> {
            for (Object value : values) {
                if (same(v, value, casing)) {
                    return true;
                }
            }
            return false;
        });
    }

    private RealmQuery<E> text(String field, String value, Case casing, Function<String, Predicate<String>> test) {
        Predicate<String> p = test.apply(fold(value, casing));
        return any(field, v -> v instanceof String && p.test(fold((String) v, casing)));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return eq(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return eq(fieldName, value, casing);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return eq(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return eq(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return eq(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return ne(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return ne(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return cmp(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return cmp(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return cmp(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return cmp(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return cmp(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, q -> s -> s.contains(q));
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Missing beginGroup() before endGroup()");
        }
        Group group = groups.pop();
        return add(group::test);
    }

    public RealmQuery<E> or() {
        groups.peek().disjuncts.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> alwaysFalse() {
        return add(o -> false);
    }

    private static final Pattern RAW = Pattern.compile("\\s*([\\w.]+)\\s*==\\s*(-?\\d+|true|null)\\s*");

    /** The one predicate form the app writes: "path == value", where value is a whole number, true or null. */
    public RealmQuery<E> rawPredicate(String predicate) {
        // Only a single "path == value" comparison with a whole number, true or null is accepted,
        // and anything else (including false, other operators or combined predicates) throws,
        // unlike Realm, which parses the full Realm Query Language here.
        Matcher m = RAW.matcher(predicate);
        if (!m.matches()) {
            throw new IllegalArgumentException("Illegal Argument: unsupported predicate '" + predicate + "'");
        }
        String literal = m.group(2);
        Object value;
        if (literal.equals("null")) {
            value = null;
        } else if (literal.equals("true")) {
            value = Boolean.TRUE;
        } else {
            value = Long.parseLong(literal);
        }
        return eq(m.group(1), value, Case.SENSITIVE);
    }

    // endregion

    // region sort, distinct, limit

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    /** Nulls sort first when ascending; the sort is stable. */
    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        for (String f : fieldNames) {
            schema.checkPath(f);
        }
        steps.add(list -> {
            List<Object> sorted = new ArrayList<>(list);
            sorted.sort((a, b) -> {
                for (int i = 0; i < fieldNames.length; i++) {
                    Object va = first(a, fieldNames[i]);
                    Object vb = first(b, fieldNames[i]);
                    int c = va == null ? (vb == null ? 0 : -1) : vb == null ? 1 : compare(va, vb);
                    if (c != 0) {
                        return sortOrders[i] == Sort.ASCENDING ? c : -c;
                    }
                }
                return 0;
            });
            return sorted;
        });
        return this;
    }

    private static Object first(Object o, String path) {
        List<Object> values = ModelSchema.values(o, path);
        return values.isEmpty() ? null : values.get(0);
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        steps.add(list -> list.size() <= limit ? list : new ArrayList<>(list.subList(0, (int) limit)));
        return this;
    }

    // endregion

    // region results

    /** Runs the query now: the matching objects after the sort, distinct and limit steps. */
    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        if (realm != null) {
            realm.checkIfValid();
        }
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing endGroup() after beginGroup()");
        }
        Group root = groups.peek();
        List<Object> result = new ArrayList<>();
        for (Object o : source.get()) {
            if (root.test(o)) {
                result.add(o);
            }
        }
        for (UnaryOperator<List<Object>> step : steps) {
            result = step.apply(result);
        }
        return (List<E>) result;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    public E findFirst() {
        List<E> all = evaluate();
        return all.isEmpty() ? null : all.get(0);
    }

    public long count() {
        return evaluate().size();
    }

    private static List<Object> numbers(Collection<?> objects, ModelSchema schema, String fieldName) {
        schema.checkPath(fieldName);
        List<Object> values = new ArrayList<>();
        for (Object o : objects) {
            for (Object v : ModelSchema.values(o, fieldName)) {
                if (v != null) {
                    values.add(v);
                }
            }
        }
        return values;
    }

    private static Number sum(List<Object> values) {
        boolean integral = true;
        long l = 0;
        double d = 0;
        for (Object v : values) {
            integral &= isIntegral(v);
            l += ((Number) v).longValue();
            d += ((Number) v).doubleValue();
        }
        return integral ? (Number) l : (Number) d;
    }

    private static double average(List<Object> values) {
        return values.isEmpty() ? 0d : sum(values).doubleValue() / values.size();
    }

    public Number sum(String fieldName) {
        return sum(numbers(evaluate(), schema, fieldName));
    }

    public double average(String fieldName) {
        return average(numbers(evaluate(), schema, fieldName));
    }

    // endregion
}
