/*
 * Serves image downloads from a fixed list of public buckets by returning a lazy StreamingOutput.
 * downloadImage checks its arguments and the bucket allow-list first, and only then creates an
 * S3Interface for the bucket. The download itself runs later, when the JAX-RS container calls
 * write with the response stream.
 */
package com.fenrovex.image;

import com.fenrovex.aws.s3.S3Interface;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import jersey.repackaged.com.google.common.collect.Lists;

public class ImageServiceImpl implements ImageService {
  private static final List<String> PUBLIC_BUCKETS = Lists.newArrayList("bh-profile-images",
      "bh-biller-logos", "bh-general-images");

  public ImageServiceImpl() {
  }

  @Override
  public StreamingOutput downloadImage(final String bucketName, final String imageName) {
    Preconditions.checkNotNull(bucketName, "Must define the bucket where the image is.");
    Preconditions.checkNotNull(imageName, "Must state the image name.");
    // Null was already rejected above, so this membership test sees real strings; any bucket
    // outside the three names yields 401 before a client is built.
    if (!PUBLIC_BUCKETS.contains(bucketName)) {
      throw new WebApplicationException(Response.Status.UNAUTHORIZED);
    }
    // Nulls cannot reach here and an empty bucket fails the list check, so in practice only an
    // empty imageName takes the 400 branch.
    if (!Strings.isNullOrEmpty(bucketName) && !Strings.isNullOrEmpty(imageName)) {
      final S3Interface s3Interface = new S3Interface(bucketName);

      StreamingOutput stream = new StreamingOutput() {

        @Override
        public void write(OutputStream output) throws WebApplicationException {
          try {
            s3Interface.download(imageName, output);
          } catch (final IOException e) {
            // Any IOException thrown by download during the response write is reported as 404.
            throw new WebApplicationException(Response.Status.NOT_FOUND);
          }
        }

      };
      return stream;
    } else {
      throw new WebApplicationException(Response.Status.BAD_REQUEST);
    }
  }
}
