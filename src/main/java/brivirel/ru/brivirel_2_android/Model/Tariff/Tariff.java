/*
 * Stores one tariff as a Realm-persisted, serializable object: an id, a selection flag, a list of
 * advantage strings, a name, and three integer costs for the request, the diagnosis and each hour.
 * It has only accessors and two constructors, and the full constructor just copies its seven
 * arguments.
 */
package brivirel.ru.brivirel_2_android.Model.Tariff;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.Serializable;

public class Tariff extends RealmObject implements Serializable
{
    /**
     * Realm needs this public no-argument constructor to build instances; fields keep their
     * defaults of 0, false and null.
     */
    public Tariff() {
    }

    public Tariff(int tariffId, boolean isSelected, RealmList<String> advantages, String name, int requestCost, int diagnosisCost, int costPerHour) {
        this.tariffId = tariffId;
        this.isSelected = isSelected;
        // The given RealmList is stored as passed, so the tariff and the caller share the same
        // list object.
        this.advantages = advantages;
        this.name = name;
        this.requestCost = requestCost;
        this.diagnosisCost = diagnosisCost;
        this.costPerHour = costPerHour;
    }

    private int tariffId;
    private boolean isSelected;

    public int getTariffId() {
        return tariffId;
    }

    public void setTariffId(int id) {
        this.tariffId = id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    private RealmList<String> advantages;

    public RealmList<String> getAdvantages() {
        return advantages;
    }

    public void setAdvantages(RealmList<String> advantages) {
        this.advantages = advantages;
    }

    private String name;
    /**
     * The three costs are whole ints, unlike the double costs kept by Technician.
     */
    private int requestCost;
    private int diagnosisCost;
    private int costPerHour;

    public String getName() { return name; }

    public void setName(String name) {
        this.name = name;
    }

    public int getRequestCost() {
        return requestCost;
    }

    public void setRequestCost(int requestCost) {
        this.requestCost = requestCost;
    }

    public int getDiagnosisCost() {
        return diagnosisCost;
    }

    public void setDiagnosisCost(int diagnosisCost) {
        this.diagnosisCost = diagnosisCost;
    }

    public int getCostPerHour() {
        return costPerHour;
    }

    public void setCostPerHour(int costPerHour) {
        this.costPerHour = costPerHour;
    }
}
