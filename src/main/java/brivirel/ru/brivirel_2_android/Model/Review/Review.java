/*
 * A model class that declares no fields or methods.
 */
package brivirel.ru.brivirel_2_android.Model.Review;

public class Review {
}
