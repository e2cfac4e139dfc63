/*
 * Extends BookingEntity with nested trainer, trainee and skill entities instead of id strings.
 */
package com.valterel.models;

public class DetailBookingEntity extends BookingEntity {

    private TrainerEntity trainer = new TrainerEntity();
    private TraineeEntity trainee = new TraineeEntity();
    private SkillEntity skill = new SkillEntity();

    /**
     * The nested entities made by the field initializers are replaced here, so a new instance
     * holds null for all three whatever the argument is.
     */
    public DetailBookingEntity(boolean isNull) {
        super(isNull);
        setTrainer(null);
        setTrainee(null);
        setSkill(null);
    }

    public TrainerEntity getTrainer() {
        return trainer;
    }

    public void setTrainer(TrainerEntity trainer) {
        this.trainer = trainer;
    }

    public TraineeEntity getTrainee() {
        return trainee;
    }

    public void setTrainee(TraineeEntity trainee) {
        this.trainee = trainee;
    }

    public SkillEntity getSkill() {
        return skill;
    }

    public void setSkill(SkillEntity skill) {
        this.skill = skill;
    }

}
