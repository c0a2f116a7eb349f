/*
 * Callback for organization calls. One hook receives the loaded organization list and another
 * reports a blocked organization, while the inherited no-argument success callback is overridden
 * with an empty body. All three do nothing unless overridden.
 */
package brivirel.ru.brivirel_2_android.Model.Api.ApiListener;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Model.Organization.Organization;
import brivirel.ru.brivirel_2_android.Model.Utils.BaseListener;

public class OrganizationApiListener extends BaseListener {
    public void onOrganizationListLoaded(ArrayList<Organization> organizationList) {

    };
    public void onOrganizationBlocked() {};

    @Override
    public void onSuccess() {

    }
}
