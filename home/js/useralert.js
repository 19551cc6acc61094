alert('This user name is empty or exists already.');
