/*
 * Converts a stored Notification into a JSON-ready view with up to three buttons, omitting null or
 * empty values on output and ignoring unknown input properties. fromNotification copies the fields
 * one by one, maps the notification's message into payload, and converts each button that is
 * present with ButtonDto.fromButton.
 */
package com.fenrovex.domain.dto;

import com.fenrovex.domain.common.Notification;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.impl.ButtonDto;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationDto extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	/**
	 * Boxed so that NON_EMPTY can leave it out when no timestamp was copied.
	 */
	private Long timestamp;
	private NotificationService.messageType messagetype;
	private String payload;
	private Notification.Transport preferredmethod;
	private Notification.Transport actualmethod;
	private Boolean hasRead;
	private ButtonDto button1;
	private ButtonDto button2;
	private ButtonDto button3;
	
	/**
	 * n must not be null, because it is dereferenced at once. Any null field on n is copied over
	 * as null.
	 */
	public static NotificationDto fromNotification(Notification n) {
		NotificationDto dto = new NotificationDto();
		dto.setUuid(n.getUuid());
		dto.setTimestamp(n.getTimestamp());
		dto.setMessagetype(n.getMessagetype());
		dto.setPayload(n.getMessage());
		dto.setPreferredmethod(n.getPreferredmethod());
		dto.setActualmethod(n.getActualmethod());
		dto.setHasRead(n.getHasRead());
		// Each button is converted only when present, so an absent button stays null and is
		// omitted from the JSON.
		if (n.getButton1() != null) {
			dto.setButton1(ButtonDto.fromButton(n.getButton1()));
		}
		if (n.getButton2() != null) {
			dto.setButton2(ButtonDto.fromButton(n.getButton2()));
		}
		// A third button takes precedence over the other two: the result carries button1 and/or
		// button2, or button3 alone. For example, a notification with buttons 1, 2 and 3 yields
		// only button3.
		if (n.getButton3() != null) {
			dto.setButton3(ButtonDto.fromButton(n.getButton3()));
			// This clearing runs after buttons 1 and 2 have already been converted, so those
			// conversions are thrown away whenever button3 exists.
			dto.setButton1(null);
			dto.setButton2(null);
		}
		return dto;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public NotificationService.messageType getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(NotificationService.messageType messagetype) {
		this.messagetype = messagetype;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public Notification.Transport getPreferredmethod() {
		return preferredmethod;
	}

	public void setPreferredmethod(Notification.Transport preferredmethod) {
		this.preferredmethod = preferredmethod;
	}

	public Notification.Transport getActualmethod() {
		return actualmethod;
	}

	public void setActualmethod(Notification.Transport actualmethod) {
		this.actualmethod = actualmethod;
	}

	public Boolean getHasRead() {
		return hasRead;
	}

	public void setHasRead(Boolean hasRead) {
		this.hasRead = hasRead;
	}

	public ButtonDto getButton1() {
		return button1;
	}

	public void setButton1(ButtonDto button1) {
		this.button1 = button1;
	}

	public ButtonDto getButton2() {
		return button2;
	}

	public void setButton2(ButtonDto button2) {
		this.button2 = button2;
	}

	public ButtonDto getButton3() {
		return button3;
	}

	public void setButton3(ButtonDto button3) {
		this.button3 = button3;
	}

	/**
	 * Buttons print through ButtonDto's own toString, and any null field prints as "null".
	 */
	@Override
	public String toString() {
		return "NotificationDto [uuid=" + uuid + ", timestamp=" + timestamp + ", messagetype=" + messagetype
				+ ", payload=" + payload + ", preferredmethod=" + preferredmethod + ", actualmethod=" + actualmethod
				+ ", hasRead=" + hasRead + ", button1=" + button1 + ", button2=" + button2 + ", button3=" + button3
				+ "]";
	}	
}
