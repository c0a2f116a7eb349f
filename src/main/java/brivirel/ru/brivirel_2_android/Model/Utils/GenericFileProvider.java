/*
 * Subclasses the support-library FileProvider without adding behavior, which gives the app its own
 * provider class.
 */
package brivirel.ru.brivirel_2_android.Model.Utils;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
