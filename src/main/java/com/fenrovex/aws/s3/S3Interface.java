/*
 * Stores, fetches and deletes objects in one S3 bucket through the AWS SDK. The constructor
 * appends the lowercased environment name to the bucket name as a path segment, so each
 * environment's objects sit under their own prefix. Each method builds a fresh client from the
 * default credential chain, fixed to US_WEST_2, and sends requests against that combined bucket
 * string. upload generates the object key, which callers must keep to download or delete the
 * object later.
 */
package com.fenrovex.aws.s3;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.fenrovex.utils.EnvironmentHelper;
import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S3Interface {

    private String bucketName;

    public S3Interface(String bucketName) {
        // For bucket "images" and an environment whose toString is PROD, this gives "images/prod".
        this.bucketName = bucketName + "/" + EnvironmentHelper.getEnvironment().toString().toLowerCase();
    }

    private static final Logger LOG = LoggerFactory.getLogger(S3Interface.class);

    public String upload(InputStream inputStream, int contentLength, String fileExtension) {

        // Credentials are resolved and a new client is built on every call; no client is reused
        // between methods.
        AWSCredentials credentials = new DefaultAWSCredentialsProviderChain().getCredentials();
        AmazonS3 s3 = new AmazonS3Client(credentials);
        Region usWest2 = Region.getRegion(Regions.US_WEST_2);
        s3.setRegion(usWest2);

        // A random UUID plus the given extension, for example "<uuid>.png" for "png"; the
        // extension is not checked, so null yields "<uuid>.null".
        String key = UUID.randomUUID().toString() + "." + fileExtension;

        ObjectMetadata metadata = new ObjectMetadata();
        // Declaring the length up front lets the SDK stream the input rather than buffer it; it
        // must match the bytes the stream actually supplies.
        metadata.setContentLength(contentLength);
        metadata.setContentEncoding("binary");

        s3.putObject(new PutObjectRequest(bucketName, key, inputStream, metadata));
        return key;
    }

    public void download(String key, OutputStream output) throws IOException {

        AWSCredentials credentials = new DefaultAWSCredentialsProviderChain().getCredentials();
        AmazonS3 s3 = new AmazonS3Client(credentials);
        Region usWest2 = Region.getRegion(Regions.US_WEST_2);
        s3.setRegion(usWest2);

        // A missing key surfaces as an SDK exception from getObject, before anything is written to
        // output.
        S3Object object = s3.getObject(
                new GetObjectRequest(bucketName, key));

        try{
            // ByteStreams.copy does not close output, so the caller keeps ownership of it.
            ByteStreams.copy(object.getObjectContent(), output);
        }catch(IOException e) {
            throw e;
        }finally {
            //Ensure that we close the connection manually.
            object.close();
        }

    }

    public void delete(String imageName) {
        // A null or empty name returns at once without contacting S3.
        if(!Strings.isNullOrEmpty(imageName)){
            AWSCredentials credentials = new DefaultAWSCredentialsProviderChain().getCredentials();
            AmazonS3 s3 = new AmazonS3Client(credentials);
            Region usWest2 = Region.getRegion(Regions.US_WEST_2);
            s3.setRegion(usWest2);

            try {
                s3.deleteObject(new DeleteObjectRequest(bucketName, imageName));
            } catch (Exception e) {
                // The exception is swallowed, so delete returns normally whether or not the object
                // was removed.
                LOG.error("Error during delete image {}", imageName);
            }
        }
    }
}
