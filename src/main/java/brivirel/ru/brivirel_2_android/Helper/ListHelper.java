package brivirel.ru.brivirel_2_android.Helper;

import java.util.List;

// класс-помощник для работы с листом
public class ListHelper {

    // метод-проверяет лист на нулабельность и на длину
    public static boolean isEmpty( List<?> list ){

        // если лист равен нулю, возвращаем тру
        if(  list == null ){
            return true;
        }

        // если длина листа равна нулю, возвращаем тру
        if( list.size() == 0  ){
            return true;
        }

        // Reached only for a non-null list with at least one element; the null check must run
        // before size().
        return false;
    }

}
