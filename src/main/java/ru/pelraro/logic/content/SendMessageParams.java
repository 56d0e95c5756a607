package ru.pelraro.logic.content;

/** What a letter to send is made of; the send commands read it. */
public class SendMessageParams {
}
