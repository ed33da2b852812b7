package se.obmevo.corbit;

import se.obmevo.mail.SMTPModel;

/**
 * Subklass av SMTP-modellen, s.a. SMTP-modeller som är Corbit-specifika kan
 * identifieras i applikationen
 * 
 */

public class CorbitSMTPModel extends SMTPModel {

}
