/*
 * Holds a technician as a Realm-persisted object: id, name, phone, request and diagnosis costs, an
 * attached Organization, an image string and a description. Only getPhone adds logic, turning a
 * missing phone into an empty string; the rest are plain accessors.
 */
package brivirel.ru.brivirel_2_android.Model.Technician;

import io.realm.RealmObject;

import brivirel.ru.brivirel_2_android.Model.Organization.Organization;

public class Technician extends RealmObject{

        /**
         * Highest rating value, fixed at 5 and shared as a public constant.
         */
        public static final int MAX_RATING = 5;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        private int technicianId;
        public int getTechnicianId() {
            return technicianId;
        }

        public void setTechnicianId(int technicianId) {
            this.technicianId = technicianId;
        }

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        private String phone;

        /**
         * Returns an empty string instead of null, so callers can use the result without a null
         * test; after setPhone(null) it reads back as "".
         */
        public String getPhone() {
            if (phone != null){
                return phone;
            } else
                return "";
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        /**
         * Costs are doubles here, while Tariff keeps its costs as ints.
         */
        private double requestCost;

        public double getRequestCost() {
            return requestCost;
        }

        public void setRequestCost(double requestCost) {
            this.requestCost = requestCost;
        }

        private double diagnosisCost;

        public double getDiagnosisCost() {
            return diagnosisCost;
        }

        public void setDiagnosisCost(double diagnosisCost) {
            this.diagnosisCost = diagnosisCost;
        }

        /**
         * A link to another Realm object; null until setOrganization runs.
         */
        private Organization organization;

        public Organization getOrganization() {
            return organization;
        }

        public void setOrganization(Organization organization) {
            this.organization = organization;
        }

        private  String image;
        private String description;

        public Technician() {
        }
    }
