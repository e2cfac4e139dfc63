/*
 * Extends BookingEntity with trainer and skill strings, a credit card entity, and a free-class
 * flag kept as the string "false" rather than a boolean.
 */
package com.valterel.models;

public class CreateBookingEntity extends BookingEntity {

    private String trainer = "";
    private String skill = "";
    private CreditCardEntity credit_card = new CreditCardEntity();
    private String hasFreeClass = "false";

    /**
     * Field initializers run before this body, so after construction all four of these fields are
     * null whatever the argument is.
     */
    public CreateBookingEntity(boolean isNull) {
        super(isNull);
        setTrainer(null);
        setSkill(null);

        setCredit_card(null);

        setHasFreeClass(null);

    }

    public String getTrainer() {
        return trainer;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public CreditCardEntity getCredit_card() {
        return credit_card;
    }

    public void setCredit_card(CreditCardEntity credit_card) {
        this.credit_card = credit_card;
    }

    public String getHasFreeClass() {
        return hasFreeClass;
    }

    public void setHasFreeClass(String hasFreeClass) {
        this.hasFreeClass = hasFreeClass;
    }
}
