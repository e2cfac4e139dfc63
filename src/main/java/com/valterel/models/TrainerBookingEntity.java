/*
 * A booking that adds a trainer id string plus trainee and skill objects to BookingEntity. The
 * noData constructor passes its flag to the parent constructor and then nulls all three fields,
 * while getters return whatever was set.
 */
package com.valterel.models;

public class TrainerBookingEntity extends BookingEntity {
     /**
      * The trainer is kept as a plain string, unlike the trainee and skill, which are full objects
      * that start non-null.
      */
     private String trainer = "";
     private TraineeEntity trainee = new TraineeEntity();
     private SkillEntity skill = new SkillEntity();

     public TrainerBookingEntity(boolean noData) {
          super(noData);
          setTrainer(null);
          setTrainee(null);
          setSkill(null);
     }

     public String getTrainer() {
          return trainer;
     }

     public void setTrainer(String trainer) {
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
