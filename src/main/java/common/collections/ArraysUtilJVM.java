package common.collections;

import java.util.Arrays;
import java.util.List;

/**
 * Java side of ArraysKt.asList: the list is backed by the array and writes through to it.
 */
class ArraysUtilJVM {
    static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }
}
