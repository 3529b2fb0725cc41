/*
 * Turns a list of notifications into one card container with one card per notification, in input
 * order. Read flag, payload, timestamp and uuid are copied from each notification, and its up to
 * three buttons become card actions. An empty list gives a container with an empty card list.
 */
package com.fenrovex.utils;

import com.fenrovex.domain.dto.ActionDto;
import com.fenrovex.domain.dto.CardContainerDto;
import com.fenrovex.domain.dto.CardDto;
import com.fenrovex.domain.dto.NotificationDto;
import com.fenrovex.notification.service.impl.ButtonDto;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

public class NotificationToCardConverter {

	public static CardContainerDto convert(List<NotificationDto> notifications) {
		
		CardContainerDto container = new CardContainerDto();

		List<CardDto> allCards = Lists.newArrayList();
		for (NotificationDto n : notifications) {
			CardDto cardDto = new CardDto();
			// Background colour, logo, image path and title are the same constants for every card,
			// whatever the notification holds.
			cardDto.setBackgroundColor("#999");
			cardDto.setLogoUrl("/image/bh-biller-logos/verizon.png");
			cardDto.setNotificationImageUrl("/account/accountProfile/5623dc77-0754-4778-a526-dc2d17181e8b.txt");
			cardDto.setTitle("Some title");
			cardDto.setHasRead(n.getHasRead());
			cardDto.setSupportingText(n.getPayload());
			cardDto.setTimestamp(n.getTimestamp());
			cardDto.setId(n.getUuid());

			// Actions keep button order 1, 2, 3 and skip null buttons, so a notification with only
			// button 3 yields a single action at index 0.
			List<ActionDto> actions = Lists.newArrayList();
			if (n.getButton1() != null) {
				actions.add(convert(n.getButton1()));
			}
			if (n.getButton2() != null) {
				actions.add(convert(n.getButton2()));
			}
			if (n.getButton3() != null) {
				actions.add(convert(n.getButton3()));
			}
			cardDto.setActions(actions);
			allCards.add(cardDto);
		}
		container.setCards(allCards);

		return container;
	}

	private static ActionDto convert(ButtonDto button) {
		ActionDto action = new ActionDto();
		action.setLabel(button.getMessage());
		action.setMethod("todo");
		// The single argument is a new random UUID on each call, so converting the same
		// notification twice gives different action arguments.
		List<String> args = Lists.newArrayList(UUID.randomUUID().toString());
		action.setArgs(args);
		return action;
	}

}
