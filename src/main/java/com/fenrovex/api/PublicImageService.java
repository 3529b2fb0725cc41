/*
 * Serves stored images as octet streams from /image/{imageBucket}/{imagePath}, passing both path
 * segments straight to ImageService. A principal must be authenticated through @Auth, but it is
 * not used to choose or restrict the image.
 */
package com.fenrovex.api;

import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.image.ImageService;
import com.google.inject.Inject;

import io.dropwizard.auth.Auth;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.StreamingOutput;

@Path("/image")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "/image")
public class PublicImageService {

	private final ImageService imageService;

	@Inject
	public PublicImageService(ImageService imageService) {
		this.imageService = imageService;
	}

	@GET
	@Path("/{imageBucket}/{imagePath}")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public StreamingOutput downloadProfileImage(@ApiParam(access = "hidden") @Auth PrincipalEntity entity, @PathParam("imageBucket") String imageBucket,
			@PathParam("imagePath") String imageGuid) {
		// Bytes are written when the returned StreamingOutput runs, after this method has
		// returned.
		return imageService.downloadImage(imageBucket, imageGuid);
	}
}
