/*
 * Quartz job that uploads each file in /tmp whose name contains "gz" to an S3 bucket and deletes
 * the local copy once the upload returns. execute builds a new S3 client on every run, maps the
 * current environment to a short label and passes that label to synchwiths3. synchwiths3 builds
 * each object key from the label, this machine's private address and the file name. If a single
 * upload fails, the error is emailed and the loop moves on to the next file. Any other exception
 * ends the whole run and is emailed.
 */
package com.fenrovex.quartz.s3backups;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.impl.NotificationServiceImpl;
import com.fenrovex.utils.EC2Props;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.utils.ExceptionEmailer;

import java.io.File;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class iSynchWithS3 implements Job {
	
	/**
	 * Every object goes to this one bucket; the key prefix is what separates environments and
	 * hosts.
	 */
	String bucket = "bhlogs";
	
	public static final Logger log = LoggerFactory.getLogger(iSynchWithS3.class);
	
	/**
	 * Set again in execute on each run, so synchwiths3 must only be called after execute has
	 * assigned it.
	 */
	AmazonS3 s3client;
	NotificationService ns;
	
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {    	
    	try{    		
    		s3client = new AmazonS3Client(
    				new DefaultAWSCredentialsProviderChain());
    		ns = new NotificationServiceImpl();
    		
    		Environment environment = EnvironmentHelper.getEnvironment();
			String env;			
			// Any environment other than DEV, SANDBOX or LOCAL, null included, falls through to
			// "prod".
			if(environment == Environment.DEV){
				env = "dev";
			}else if (environment == Environment.SANDBOX){
				env = "sand";
			}else if (environment == Environment.LOCAL){
				env= "local";
			}else{
				env = "prod";
			}
    		
    		synchwiths3(env);
    	}catch(Exception e){
    		e.printStackTrace();
    		ExceptionEmailer.sendExceptionToEngineer(e, "couldnt run log backup, logs not deleted");
    	}
    }
    
    private void synchwiths3(String environment){
    	File dir = new File("/tmp");
    	String privateAddress = EC2Props.getPrivateAddress();
    	// listFiles returns null if /tmp cannot be listed; the resulting exception reaches the
    	// catch in execute and nothing is deleted.
    	for (File file : dir.listFiles()){
    		log.info("examining:"+file.getName());
    		// Substring match, so "gz" anywhere in the name qualifies, not only a ".gz" suffix.
    		if (file.getName().contains("gz")){
    			log.info("Starting"+file.getAbsolutePath());
    			// For example, a file app.log.gz on a prod host becomes prod/<private
    			// address>/app.log.gz.
    			String keyName =String.format("%s/%s/%s",environment, privateAddress, file.getName());
    			log.info("starting putkeyName="+keyName);
    			try{
    				PutObjectRequest por = new PutObjectRequest(bucket,keyName,file);

    					log.info("putrequest:"+por.toString());
    					PutObjectResult result =  s3client.putObject(por);
    						log.info(result.getMetadata().toString());
    										
    					log.info("put success on keyName="+keyName);
    					// Reached only when putObject returned without throwing; the boolean
    					// result of delete is not checked.
    					file.delete();    		
    					log.info("removed file: "+ file.getName());
    				
    				}catch(AmazonClientException e){
    					e.printStackTrace();
    					ExceptionEmailer.sendExceptionToEngineer(e, "amazon client exception");    		
    				}
    			}else{
    				log.info("skipped:"+file.getName());
    		}    		
    	}
    	log.info("done with synchwiths3");
    
	}
    
    /**
     * Runs the job once by hand with a null context, which execute never reads.
     */
    public static void main(String [ ] args) throws JobExecutionException {
    	iSynchWithS3 job = new iSynchWithS3();
    	job.execute(null);
        System.out.println("done");
        log.info("is this readable?");
    }

}
